/*
 * Lists name cards in three row kinds picked by mViewType: cards, letter headers and a scan entry.
 * The public comparators let callers sort cards by recency, name pinyin or company pinyin. After
 * sorting, enableSectionMode indexes the header rows so that getPositionForSection can jump to a
 * letter. Card images load through Fresco for http URLs and otherwise come from a local file,
 * shrunk through IOUtils and kept in a small LRU cache.
 */
package com.bellatro.client.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapterbean.NameCardAdapterBean;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;

import java.io.File;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 名片夹列表. mViewType 1 为名片 (图片, 名字, 公司, 职位, 同步状态), 2 为字母标题, 0 为"扫描名片"一行.
 * 名片图片的 tag_bean 为名片, 点击交给 onCardImageClickListener (或 imageClickListener).
 */
public class NameCardAdapter extends AbstractBaseAdapter<NameCardAdapterBean> {

    /** 新修改的在前 */
    public static final Comparator<NameCardAdapterBean> TIME_COMPARATOR = new Comparator<NameCardAdapterBean>() {
        @Override
        public int compare(NameCardAdapterBean lhs, NameCardAdapterBean rhs) {
            // The later of modify and create time ranks a card; comparing instead of subtracting
            // avoids long overflow. A card at 200 against one at 100 gives -1, so the newer one
            // comes first.
            long l = Math.max(lhs.mModifyTime, lhs.mCreateTime), r = Math.max(rhs.mModifyTime, rhs.mCreateTime);
            return l == r ? 0 : (l > r ? -1 : 1);
        }
    };

    /** 按名字拼音 */
    public static final Comparator<NameCardAdapterBean> NAME_COMPARATOR = new Comparator<NameCardAdapterBean>() {
        @Override
        public int compare(NameCardAdapterBean lhs, NameCardAdapterBean rhs) {
            // The stored first letters decide first; the full pinyin keys built from the names
            // only break ties within the same letter.
            return compareLetters(lhs.mUNamePinyinFirstWord, rhs.mUNamePinyinFirstWord,
                    PinyinLetters.sortKey(lhs.mChineseName), PinyinLetters.sortKey(rhs.mChineseName));
        }
    };

    /** 按公司拼音 */
    public static final Comparator<NameCardAdapterBean> COMPANY_COMPARATOR = new Comparator<NameCardAdapterBean>() {
        @Override
        public int compare(NameCardAdapterBean lhs, NameCardAdapterBean rhs) {
            return compareLetters(lhs.mCompanyPinyinFirstWord, rhs.mCompanyPinyinFirstWord,
                    PinyinLetters.sortKey(lhs.mCompany), PinyinLetters.sortKey(rhs.mCompany));
        }
    };

    /** 没有字母的排在最后, "#" 排在字母之后. */
    private static int compareLetters(String l, String r, String lKey, String rKey) {
        // Ranks are 0 for a letter, 1 for "#" and 2 for null: "B" against "#" gives -1, so B sorts
        // first, and "#" against null gives -1.
        int lRank = l == null ? 2 : ("#".equals(l) ? 1 : 0), rRank = r == null ? 2 : ("#".equals(r) ? 1 : 0);
        if (lRank != rRank) return lRank - rRank;
        if (l != null && r != null && !l.equals(r)) return l.compareTo(r);
        // This is reached on equal letters, or when both are null or both "#", and the full pinyin
        // key decides.
        return lKey.compareTo(rKey);
    }

    /** 本地名片图片的缩略图缓存 (网络图片由 Fresco 管理) */
    public static class CardImageCache extends LruCache<String, Bitmap> {
        CardImageCache() {
            // With LruCache's default entry sizing this holds at most 40 bitmaps, and the least
            // recently used ones are evicted first.
            super(40);
        }

        public void clearCache() {
            evictAll();
        }
    }

    public View.OnClickListener onCardImageClickListener;
    public View.OnClickListener imageClickListener;
    public final CardImageCache imageLoader = new CardImageCache();
    /**
     * Both fields point at one instance, so clearing either clears the other.
     */
    public final CardImageCache imageCache = imageLoader;

    private boolean sectionMode;
    private final HashMap<String, Integer> sections = new HashMap<String, Integer>();

    public NameCardAdapter(Context context, View listView) {
        super(context, listView);
    }

    /** 以 cards 替换全部内容, 回到不分组的模式. */
    public void setItems(List<? extends NameCardAdapterBean> cards) {
        // Leaving section mode here keeps getPositionForSection from returning positions from the
        // old list.
        sectionMode = false;
        sections.clear();
        setData(cards);
    }

    /** 字母分组模式: 记下每个字母标题的位置. */
    public void enableSectionMode() {
        // Must be called after the list already holds its header rows, since it only scans the
        // current mItems.
        sectionMode = true;
        sections.clear();
        for (int i = 0; i < mItems.size(); i++) {
            NameCardAdapterBean bean = mItems.get(i);
            // 标题行的字母在 mChineseName 中
            if (bean.mViewType == 2 && bean.mChineseName != null && !sections.containsKey(bean.mChineseName)) {
                sections.put(bean.mChineseName, i);
            }
        }
    }

    /** 字母标题的位置; 不在分组模式或没有该字母时为 -1. */
    public int getPositionForSection(String letter) {
        Integer position = sectionMode ? sections.get(letter) : null;
        return position != null ? position : -1;
    }

    /** 同步状态为 localState 的名片张数. */
    public int countItems(int localState) {
        int count = 0;
        for (NameCardAdapterBean bean : mItems) {
            // Only rows whose mViewType is exactly 1 count, so headers and the scan row are never
            // included.
            if (bean.mViewType == 1 && bean.mLocalState == localState) count++;
        }
        return count;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = getItem(position).mViewType;
        // 0 and 2 pass through as they are, and every other value is shown as a card, which keeps
        // the result within the three declared types.
        return viewType == 0 || viewType == 2 ? viewType : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Letter headers cannot be clicked, while the scan row and cards can.
        return getItemViewType(position) != 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NameCardAdapterBean bean = getItem(position);
        switch (getItemViewType(position)) {
        case 2:
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_letter_section, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.section_letter)).setText(bean.mChineseName);
            return convertView;
        case 0:
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_name_card_scan, parent, false);
            }
            ((ImageView) convertView.findViewById(R.id.scan_image)).setImageResource(bean.mIconResId);
            return convertView;
        default:
            break;
        }
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_name_card, parent, false);
        }
        SimpleDraweeView image = (SimpleDraweeView) convertView.findViewById(R.id.card_image);
        // An http prefix, which also covers https, goes to Fresco; anything else is treated as a
        // local file path.
        if (bean.mCardPic.startsWith("http")) {
            FrescoUtils.setImageUrl(image, bean.mCardPic);
        } else {
            image.setImageBitmap(loadCardImage(bean.mCardPic));
        }
        image.setTag(R.id.tag_bean, bean);
        // onCardImageClickListener takes priority, and imageClickListener is used only when it is
        // null.
        image.setOnClickListener(onCardImageClickListener != null ? onCardImageClickListener : imageClickListener);
        ((TextView) convertView.findViewById(R.id.card_name)).setText(
                StringUtils.isNotEmpty(bean.mChineseName) ? bean.mChineseName : bean.mEnglishName);
        ((TextView) convertView.findViewById(R.id.card_company)).setText(bean.mCompany);
        ((TextView) convertView.findViewById(R.id.card_job)).setText(bean.mJob);
        TextView state = (TextView) convertView.findViewById(R.id.card_state);
        // State 1 hides the label; a negative state reads upload failed, and any other value reads
        // not uploaded.
        state.setVisibility(bean.mLocalState == 1 ? View.GONE : View.VISIBLE);
        state.setText(bean.mLocalState < 0 ? R.string.adapter_card_upload_failed : R.string.adapter_card_not_uploaded);
        return convertView;
    }

    /** 名片图片的缩略图 (本地文件), 取不到时为 null. */
    private Bitmap loadCardImage(String path) {
        if (StringUtils.isEmpty(path)) return null;
        Bitmap bitmap = imageLoader.get(path);
        // Only existing files are decoded, and only non-null bitmaps are cached, so a failed
        // decode is tried again on the next bind.
        if (bitmap == null && new File(path).isFile()) {
            bitmap = IOUtils.decodeBitmap(path, 320, 200);
            if (bitmap != null) imageLoader.put(path, bitmap);
        }
        return bitmap;
    }
}
