/*
 * Maps group ids to display icons, names and type labels. Three public arrays form a fixed table
 * in parallel, so index i of each describes the same group. Ids outside that table are resolved
 * through two maps that putGroupNames and putGroupTypes fill at run time; until those calls
 * happen, lookups for such ids return null or the default icon. Type codes 0 to 3 select both the
 * fallback icon and the type label.
 */
package com.bellatro.client.android.entity.constant;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.quadavik.R;
import com.bellatro.android.util.StringUtils;

public final class GroupConstant {

	/* 用户群 */
	public static int[] GROUP_ID_ARRAY = new int[] {
			10001, 10012, 10009, 10010, 10011,
			10015,
			10016,
			10025,
			10020,
			10021,
			10022,
			10023,
			10029,
			10030,
			10026,
			10024,
			10002, 10003, 10004,
			10005,
			10014,
			10013,
			10017,
			10018,
			10019,
			10027,
			10028,
	};

	/**
	 * Index i here must stay aligned with GROUP_ID_ARRAY and GROUP_NAMES_ARRAY; all three hold 27
	 * entries. For example, index 1 pairs id 10012 with groupicon12 and the second name.
	 */
	public static int[] GROUP_DRAWABLE_ARRAY = new int[] {
			R.drawable.groupicon01, R.drawable.groupicon12,
			R.drawable.groupicon09, R.drawable.groupicon10,
			R.drawable.groupicon11, R.drawable.groupicon15,
			R.drawable.groupicon16, R.drawable.groupicon25,
			R.drawable.groupicon20, R.drawable.groupicon21,
			R.drawable.groupicon22, R.drawable.groupicon23,
			R.drawable.groupicon29, R.drawable.groupicon30,
			R.drawable.groupicon26, R.drawable.groupicon24,
			R.drawable.groupicon02, R.drawable.groupicon03,
			R.drawable.groupicon04, R.drawable.groupicon05,
			R.drawable.groupicon14, R.drawable.groupicon13,
			R.drawable.groupicon17, R.drawable.groupicon18,
			R.drawable.groupicon19, R.drawable.groupicon27,
			R.drawable.groupicon28 };

	public static String[] GROUP_NAMES_ARRAY = new String[] {
			"神行汇核心用户群", "市场营销行业群", "商品贸易行业群", "纺织服装行业群",
			"网络通讯行业群", "商业服务行业群", "金融投资行业群", "冶金钢铁行业群",
			"机械加工行业群", "印刷包装行业群", "装修装饰行业群", "物流仓储行业群",
			"电子商务行业群", "教育培训行业群", "创业交流群", "求职招聘群", "北京用户群",
			"上海用户群", "广州用户群", "深圳用户群", "江苏浙江用户群", "成都重庆用户群",
			"东北三省用户群", "环渤海用户群", "福建用户群", "湖南湖北用户群", "西北五省用户群" };

	/**
	 * Filled by putGroupNames and read by getGroupName only when the fixed table has no entry.
	 */
	private static final SparseArray<String> mGroupNames = new SparseArray<String>();
	/**
	 * Type codes stored by putGroupTypes and read by getGroupType.
	 */
	private static final SparseIntArray mGroupTypes = new SparseIntArray();

	public static final int getGroupIconDrawableResouce(int groupId) {
		// -1 marks an id that is not in the fixed table.
		int drawable = -1;
		final int length = GROUP_ID_ARRAY.length;
		for (int i = 0; i < length; i++) {
			if (GROUP_ID_ARRAY[i] == groupId) {
				drawable = GROUP_DRAWABLE_ARRAY[i];
				break;
			}
		}

		// Ids outside the table get an icon by type. getGroupType gives -1 for ids never stored,
		// which falls to default and gets the official icon.
		if (drawable == -1) {
			int groupType = getGroupType(groupId);
			switch (groupType) {
			case 0:
				drawable = R.drawable.groupiconofficial_2x;
				break;
			case 1:
				drawable = R.drawable.groupiconindustry_2x;
				break;
			case 2:
				drawable = R.drawable.groupiconcity_2x;
				break;
			case 3:
				drawable = R.drawable.groupiconmeeting_2x;
				break;
			default:
				drawable = R.drawable.groupiconofficial_2x;
			}
		}
		return drawable;
	}

	public static final String getGroupName(int groupId) {
		String name = null;
		final int length = GROUP_ID_ARRAY.length;
		for (int i = 0; i < length; i++) {
			if (GROUP_ID_ARRAY[i] == groupId) {
				name = GROUP_NAMES_ARRAY[i];
				break;
			}
		}
		// The fixed name wins. The runtime map is consulted only when no name was found, and null
		// comes back if neither has one.
		if (StringUtils.isEmpty(name)) {
			name = mGroupNames.get(groupId);
		}
		return name;
	}

	public static final String getGroupTypeNameString(int groupType) {
		// Codes other than 0 to 3 give an empty string.
		String typeString = "";
		if (groupType == 0) {
			typeString = "官方群";
		} else if (groupType == 1) {
			typeString = "行业群";
		} else if (groupType == 2) {
			typeString = "地域群";
		} else if (groupType == 3) {
			typeString = "聚会群";
		}
		return typeString;
	}

	public static final int getGroupType(int grouId) {
		// Returns -1 for ids never passed to putGroupTypes.
		return mGroupTypes.get(grouId, -1);
	}

	public static final void putGroupNames(int grouId, String groupName) {
		// A later call for the same id replaces the earlier name, but ids in the fixed table still
		// show their fixed name.
		mGroupNames.put(grouId, groupName);
	}

	public static final void putGroupTypes(int grouId, int groupType) {
		mGroupTypes.put(grouId, groupType);
	}
}
