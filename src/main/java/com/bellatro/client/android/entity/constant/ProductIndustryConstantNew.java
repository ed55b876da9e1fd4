/*
 * Loads the product_industry raw resource into insertion-ordered tables. These are a three-level
 * industry table keyed by code, a separate table of fabric ingredients and crafts, the fabric and
 * auto-parts first-level codes, and a list of material code prefixes. Loading is synchronized and
 * happens once unless reload is true; the readers then scan or look up these tables. Most helpers
 * accept loosely typed code input through toCodeList and relate codes by string prefix, since a
 * child code starts with its parent's code (2, 4 and 6 characters).
 */
package com.bellatro.client.android.entity.constant;

import android.content.Context;

import com.quadavik.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 产品行业表（三级），以及面辅料的成分、工艺表，来自 res/raw/product_industry.json
 */
public final class ProductIndustryConstantNew {

    /**
     * Parents are linked by code, and entry order follows the JSON, so child lists come out in
     * file order.
     */
    private static final Map<String, IndustryUniteCodeNew> CODES = new LinkedHashMap<>();
    /**
     * Ingredients and crafts share this one lookup map.
     */
    private static final Map<String, IndustryUniteCodeNew> INGREDIENTS_AND_CRAFTS = new LinkedHashMap<>();
    private static final ArrayList<IndustryUniteCodeNew> INGREDIENTS = new ArrayList<>();
    private static final ArrayList<IndustryUniteCodeNew> CRAFTS = new ArrayList<>();
    /**
     * These are prefixes, not full codes: isMaterialIndustry tests them with startsWith.
     */
    private static final ArrayList<String> MATERIAL_CODES = new ArrayList<>();
    private static String fabricCode = "";
    private static String autoPartsCode = "";
    private static boolean loaded;

    private ProductIndustryConstantNew() {
    }

    /** 读入行业表；reload 为 false 时已读过则不再读 */
    public static synchronized void initRawIndustry(Context context, boolean reload) {
        if (loaded && !reload)
            return;
        JSONObject config = RawConfig.readObject(context, R.raw.product_industry);
        CODES.clear();
        // Top-level items get an empty parent, which is also what list("") and list(null) search
        // for.
        addLevel(config.optJSONArray("industries"), "", 1);
        INGREDIENTS_AND_CRAFTS.clear();
        INGREDIENTS.clear();
        CRAFTS.clear();
        // Ingredients are added before crafts, so when a code appears in both, the craft wins in
        // the lookup map while each list keeps its own entry.
        addPlain(config.optJSONArray("ingredients"), INGREDIENTS);
        addPlain(config.optJSONArray("crafts"), CRAFTS);
        fabricCode = config.optString("fabricCode", "");
        autoPartsCode = config.optString("autoPartsCode", "");
        MATERIAL_CODES.clear();
        JSONArray materials = config.optJSONArray("materialCodes");
        for (int i = 0; materials != null && i < materials.length(); i++) {
            MATERIAL_CODES.add(materials.optString(i));
        }
        loaded = true;
    }

    /** 加入一层行业并递归加入子行业；父行业的产品数、求购数为子行业之和 */
    private static int[] addLevel(JSONArray items, String parent, int level) {
        // sum[0] collects the product counts and sum[1] the purchase counts of this level, and
        // each node's counts already include its descendants.
        int[] sum = new int[2];
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null)
                continue;
            String code = item.optString("iuCode");
            // The item's index within its level becomes the sort flag; for example, the third
            // sibling gets "2".
            IndustryUniteCodeNew industry = new IndustryUniteCodeNew(code, level, item.optString("name"), parent,
                    String.valueOf(i), item.optInt("productCount"), item.optInt("purchaseCount"));
            industry.specialTopicCount = item.optInt("specialTopicCount");
            // A repeated code replaces the earlier node in the map but keeps the first position.
            CODES.put(code, industry);
            JSONArray children = item.optJSONArray("children");
            if (children != null) {
                // A node's counts are its own plus its children's totals. For example, a node with
                // 2 products whose children report 3 and 4 ends with 9, and its parent then counts
                // 9 for it.
                int[] childSum = addLevel(children, code, level + 1);
                industry.productCount += childSum[0];
                industry.purchaseCount += childSum[1];
            }
            sum[0] += industry.productCount;
            sum[1] += industry.purchaseCount;
        }
        return sum;
    }

    private static void addPlain(JSONArray items, ArrayList<IndustryUniteCodeNew> into) {
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null)
                continue;
            String code = item.optString("iuCode");
            // These get level 0, an empty parent and zero counts, and they are stored outside the
            // industry table, so list and getIndustryCollection never return them.
            IndustryUniteCodeNew plain = new IndustryUniteCodeNew(code, 0, item.optString("name"), "", "0", 0, 0);
            INGREDIENTS_AND_CRAFTS.put(code, plain);
            into.add(plain);
        }
    }

    /** 面辅料的成分 */
    public static synchronized ArrayList<IndustryUniteCodeNew> getIngredients() {
        // A copy of the list, so callers cannot change the stored list; the elements themselves
        // are shared.
        return new ArrayList<>(INGREDIENTS);
    }

    /** 面辅料的工艺 */
    public static synchronized ArrayList<IndustryUniteCodeNew> getCrafts() {
        return new ArrayList<>(CRAFTS);
    }

    /** 按编码找行业（也查成分、工艺），找不到返回 null */
    public static synchronized IndustryUniteCodeNew getIndustryUniteCode(String iuCode) {
        if (iuCode == null)
            return null;
        String code = iuCode.trim();
        IndustryUniteCodeNew industry = CODES.get(code);
        // The industry table is searched first, then ingredients and crafts, so an industry hides
        // an ingredient or craft with the same code.
        return industry != null ? industry : INGREDIENTS_AND_CRAFTS.get(code);
    }

    /** 父编码为 parentIUCode 的行业；空串或 null 为一级行业 */
    public static synchronized IndustryUniteCodeNew[] list(String parentIUCode) {
        ArrayList<IndustryUniteCodeNew> result = getIndustryCollection(parentIUCode);
        return result.toArray(new IndustryUniteCodeNew[result.size()]);
    }

    public static synchronized ArrayList<IndustryUniteCodeNew> getIndustryCollection(String parentIUCode) {
        // Null and whitespace-only parents both mean the first level.
        String parent = parentIUCode == null ? "" : parentIUCode.trim();
        ArrayList<IndustryUniteCodeNew> result = new ArrayList<>();
        for (IndustryUniteCodeNew code : CODES.values()) {
            // A full scan on each call; order follows the JSON.
            if (parent.equals(code.parentIUCode))
                result.add(code);
        }
        return result;
    }

    /** 一级行业 */
    public static ArrayList<IndustryUniteCodeNew> getFirstIndustryCollection() {
        return getIndustryCollection("");
    }

    /** 第一个一级行业的编码，没有时为空串 */
    public static String getFirstStringUniteCode() {
        ArrayList<IndustryUniteCodeNew> first = getFirstIndustryCollection();
        // With an empty table this gives an empty string, not null.
        return first.isEmpty() ? "" : first.get(0).iuCode;
    }

    /** 编码列表转成行业列表（找不到的编码略过） */
    public static ArrayList<IndustryUniteCodeNew> getIndustryUniteCodeNews(Object codes) {
        ArrayList<IndustryUniteCodeNew> result = new ArrayList<>();
        for (String code : toCodeList(codes)) {
            IndustryUniteCodeNew industry = getIndustryUniteCode(code);
            if (industry != null)
                result.add(industry);
        }
        return result;
    }

    /** 把 JSONArray、集合、数组或逗号分隔的文本转成编码列表 */
    static ArrayList<String> toCodeList(Object codes) {
        ArrayList<String> result = new ArrayList<>();
        // Every form is trimmed and blank entries are dropped. For example, " 12 ,,1203" gives
        // ["12", "1203"], and the text ["12","1203"] is parsed as JSON.
        if (codes instanceof JSONArray) {
            JSONArray array = (JSONArray) codes;
            for (int i = 0; i < array.length(); i++) {
                String code = array.optString(i, "").trim();
                if (code.length() > 0)
                    result.add(code);
            }
        } else if (codes instanceof Collection) {
            for (Object code : (Collection<?>) codes) {
                if (code != null && code.toString().trim().length() > 0)
                    result.add(code.toString().trim());
            }
        } else if (codes instanceof Object[]) {
            for (Object code : (Object[]) codes) {
                if (code != null && code.toString().trim().length() > 0)
                    result.add(code.toString().trim());
            }
        } else if (codes != null) {
            String text = codes.toString().trim();
            // Text that looks like a JSON array is parsed recursively. If parsing fails, the whole
            // text, brackets included, is split on commas instead.
            if (text.startsWith("[")) {
                try {
                    return toCodeList(new JSONArray(text));
                } catch (Exception e) {
                    // fall back to the comma form
                }
            }
            // Text without commas gives a single code, and empty text gives an empty list.
            for (String code : text.split(",")) {
                if (code.trim().length() > 0)
                    result.add(code.trim());
            }
        }
        return result;
    }

    /** 编码对应的名称，以 "、" 连接 */
    public static String getCodesName(Object codes) {
        return getCodesName(codes, "、");
    }

    /** 编码对应的名称，以 separator 连接；找不到的编码略过 */
    public static String getCodesName(Object codes, String separator) {
        StringBuilder builder = new StringBuilder();
        for (String code : toCodeList(codes)) {
            IndustryUniteCodeNew industry = getIndustryUniteCode(code);
            if (industry == null)
                continue;
            // The separator goes only between found names, so skipped codes leave no doubled
            // separators.
            if (builder.length() > 0)
                builder.append(separator);
            builder.append(industry.name);
        }
        return builder.toString();
    }

    /** 成分或工艺编码对应的名称，以 "、" 连接 */
    public static String getIngredientCodesName(Object codes) {
        // Same as getCodesName, since getIndustryUniteCode also searches ingredients and crafts.
        return getCodesName(codes, "、");
    }

    /** 编码以 "," 连接 */
    public static String getCodesString(Object codes) {
        StringBuilder builder = new StringBuilder();
        // Normalizes any accepted input to a trimmed comma list without looking codes up, so
        // unknown codes are kept.
        for (String code : toCodeList(codes)) {
            if (builder.length() > 0)
                builder.append(',');
            builder.append(code);
        }
        return builder.toString();
    }

    public static synchronized int getProductCount(String iuCode) {
        IndustryUniteCodeNew industry = getIndustryUniteCode(iuCode);
        return industry == null ? 0 : industry.productCount;
    }

    /** 给定各编码数量中属于该行业（编码以它开头）的数量之和 */
    public static int getProductCount(java.util.Map<String, Integer> counts, String iuCode) {
        if (counts == null || iuCode == null)
            return 0;
        // Prefix sum over a supplied map. For example, {"1203":5, "120301":2, "13":4} with "12"
        // gives 7. Null keys and null values are skipped, and a null map or null code gives 0.
        int sum = 0;
        for (java.util.Map.Entry<String, Integer> entry : counts.entrySet()) {
            if (entry.getKey() != null && entry.getKey().startsWith(iuCode) && entry.getValue() != null)
                sum += entry.getValue();
        }
        return sum;
    }

    public static synchronized int getPurchaseCount(String iuCode) {
        IndustryUniteCodeNew industry = getIndustryUniteCode(iuCode);
        return industry == null ? 0 : industry.purchaseCount;
    }

    /** 名称对应的编码，找不到返回 null */
    public static synchronized String getProductIUCode(String name) {
        if (name == null)
            return null;
        for (IndustryUniteCodeNew industry : CODES.values()) {
            // Exact match after trimming, and the first industry in file order with that name
            // wins. Ingredients and crafts are not searched.
            if (name.trim().equals(industry.name))
                return industry.iuCode;
        }
        return null;
    }

    /** 编码列表对应的名称列表 */
    public static ArrayList<String> getProductIndustryCodeNames(Object codes) {
        ArrayList<String> names = new ArrayList<>();
        for (String code : toCodeList(codes)) {
            IndustryUniteCodeNew industry = getIndustryUniteCode(code);
            if (industry != null)
                names.add(industry.name);
        }
        return names;
    }

    /** 给定编码下的二级行业编码（给定的是二级编码时就是它本身） */
    public static synchronized ArrayList<String> getProductSecondLevelIndustryCode(Object codes) {
        ArrayList<String> result = new ArrayList<>();
        for (String code : toCodeList(codes)) {
            // Codes of four or more characters are cut to their second-level prefix, which is kept
            // only if that code exists; for example, "120305" gives "1203". Duplicates are
            // dropped, and order of first appearance is kept.
            if (code.length() >= 4) {
                String second = code.substring(0, 4);
                if (CODES.containsKey(second) && !result.contains(second))
                    result.add(second);
            } else {
                // Shorter codes are treated as first-level parents and expand to all of their
                // children.
                for (IndustryUniteCodeNew child : getIndustryCollection(code)) {
                    if (!result.contains(child.iuCode))
                        result.add(child.iuCode);
                }
            }
        }
        return result;
    }

    /** 是否为面辅料行业（编码以面辅料一级编码开头） */
    public static synchronized boolean isFabricIndustry(Object codes) {
        ArrayList<String> list = toCodeList(codes);
        // Only the first code decides, and an empty fabricCode means that no code counts as
        // fabric.
        return !list.isEmpty() && fabricCode.length() > 0 && list.get(0).startsWith(fabricCode);
    }

    /** 两个编码都是面辅料且属于同一个二级行业 */
    public static boolean isFabricIndustry(String code1, String code2) {
        // With fabricCode "12", the codes "120301" and "120399" pass, while "120301" and "1204" do
        // not.
        return isFabricIndustry(code1) && isFabricIndustry(code2) && samePrefix(code1, code2, 4);
    }

    /** 是否为面料（材料）行业 */
    public static synchronized boolean isMaterialIndustry(String iuCode) {
        if (iuCode == null)
            return false;
        for (String material : MATERIAL_CODES) {
            // Prefix test after trimming, in list order.
            if (iuCode.trim().startsWith(material))
                return true;
        }
        return false;
    }

    /** 是否为汽配行业 */
    public static synchronized boolean isAutoPartsIndustry(Object codes) {
        ArrayList<String> list = toCodeList(codes);
        return !list.isEmpty() && autoPartsCode.length() > 0 && list.get(0).startsWith(autoPartsCode);
    }

    /** 两个编码是否属于同一个二级行业 */
    public static boolean isSimilarIndustry(String code1, String code2) {
        return samePrefix(code1, code2, 4);
    }

    /** 两个编码是否属于同一个一级行业 */
    public static boolean isSimilarOneIndustry(String code1, String code2) {
        return samePrefix(code1, code2, 2);
    }

    private static boolean samePrefix(String code1, String code2, int length) {
        // Null or too-short codes never match. For example, "12" and "1203" are not similar at
        // length 4, but they are at length 2.
        if (code1 == null || code2 == null || code1.length() < length || code2.length() < length)
            return false;
        return code1.substring(0, length).equals(code2.substring(0, length));
    }
}
