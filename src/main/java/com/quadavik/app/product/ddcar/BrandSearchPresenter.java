/*
 * Base activity for picking a car brand. initViews and initSearchBar add a list and a search box
 * to views that must already exist in the content view. setView attaches a BrandSearchView and
 * asks it to refresh. loadBrands scans every model in the model library, keeps one entry per brand
 * key and filters by the lowercased search text. It stores the result in brandList and passes it
 * to the view. Typing restarts a 300 ms delay on searchHandler, and this re-filtering only happens
 * once searchHandler has been assigned. The any-brand button posts an empty-brand event over
 * EventBus and closes the page.
 */
package com.quadavik.app.product.ddcar;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.jpush.im.android.eventbus.EventBus;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.quadavik.R;
import com.quadavik.app.product.ddcar.adapter.BrandListAdapter;
import com.quadavik.app.product.ddcar.adapterbean.CarBrandEntityBean;
import com.quadavik.app.product.ddcar.adapterbean.CarModelsBean;
import com.quadavik.app.product.ddcar.data.CarModelParser;
import com.quadavik.app.product.ddcar.event.BrandSelectedEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 汽车品牌选择的数据部分: 从车型库中取出各品牌 (按首次出现的顺序, 同一品牌只列一次), 按搜索框中的关键字过滤,
 * 交给 BrandSearchView 显示. 输入停止 300 毫秒后才重新过滤.
 * <p>extra "select_mode" 为 1 时只提供 "不限" 一项 (由页面显示 anyBrandLayout), 选中后发出品牌为空的 BrandSelectedEvent.
 */
public abstract class BrandSearchPresenter extends AbstractBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * The what code of the delayed message. removeMessages uses it to cancel a pending search.
     */
    private static final int MSG_SEARCH = 1;

    protected BrandListAdapter brandAdapter;
    /** 当前显示的品牌, 与列表行同序. */
    protected ArrayList<CarBrandEntityBean> brandList = new ArrayList<CarBrandEntityBean>();
    protected LinearLayout anyBrandLayout;
    protected FrameLayout dataLayout;
    /**
     * Left null in this class. A Handler made with no arguments binds to the creating thread's
     * Looper, so it should be created on the UI thread.
     */
    protected SearchHandler searchHandler;
    /**
     * Read once in onCreate, with a default of 0. A value of 1 limits the page to the any-brand
     * choice.
     */
    protected int selectMode;

    private BrandSearchView brandSearchView;
    private ListView brandListView;
    private EditText searchInput;

    /** "不限": 发出空品牌并关闭. */
    protected final View.OnClickListener anyBrandClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An empty id marks no brand, and the label is the localized any-brand string.
            EventBus.getDefault().post(new BrandSelectedEvent("", getString(R.string.screens_brand_any)));
            finish();
        }
    };

    /** 输入停止后过滤品牌. */
    public class SearchHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SEARCH) {
                // Runs on the handler's thread: refresh is true and no loading prompt is shown,
                // since a keystroke starts this filter.
                loadBrands(true, false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectMode = getIntent().getIntExtra("select_mode", 0);
    }

    /** 在 R.id.data 中放入品牌列表. */
    protected void initViews() {
        // R.id.data must be a ViewGroup in the content view, so this must run after
        // setContentView.
        final ViewGroup data = (ViewGroup) findViewById(R.id.data);
        brandListView = new ListView(this);
        data.addView(brandListView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        getNavigationBarHelper().titleText.setText(R.string.screens_brand_title);
        getNavigationBarHelper().showBackButton();
        getNavigationBarHelper().rightButton.setVisibility(View.INVISIBLE);
    }

    /** 在页面顶部 (导航栏之外的第一项) 放入搜索框. */
    protected void initSearchBar() {
        searchInput = new EditText(this);
        searchInput.setHint(R.string.screens_brand_search_hint);
        searchInput.setSingleLine(true);
        // The search box goes in at the index of R.id.local_any within its parent, pushing that
        // view and everything after it down by one.
        final View anyBrand = findViewById(R.id.local_any);
        final ViewGroup root = (ViewGroup) anyBrand.getParent();
        root.addView(searchInput, root.indexOfChild(anyBrand), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (searchHandler != null) {
                    // Remove, then resend. Typing two letters quickly runs one search 300 ms after
                    // the second letter, not two searches.
                    searchHandler.removeMessages(MSG_SEARCH);
                    searchHandler.sendEmptyMessageDelayed(MSG_SEARCH, 300);
                }
            }
        });
    }

    public ListView getBrandListView() {
        return brandListView;
    }

    /** 连接显示部分并加载品牌. */
    public void setView(BrandSearchView view) {
        brandSearchView = view;
        // The view starts loading with its loading prompt shown.
        view.refreshBrands(true);
    }

    /**
     * 取出 (并按关键字过滤) 品牌, 交给显示部分.
     *
     * @param refresh 是否重新读取 (品牌总是从车型库重新取出)
     * @param showLoading 是否显示加载提示 (由显示部分在 setBrands 中关闭)
     */
    protected void loadBrands(boolean refresh, boolean showLoading) {
        // A null search box means no filter. Lowercasing with Locale.US keeps matching independent
        // of the device locale.
        final String keyword = searchInput == null ? ""
                : searchInput.getText().toString().trim().toLowerCase(Locale.US);
        final Map<String, String> brands = new LinkedHashMap<String, String>();
        // An empty keyword, Integer.MAX_VALUE as the count and offset 0 make search return every
        // model in the library.
        for (CarModelsBean model : CarModelParser.search("", Integer.MAX_VALUE, 0)) {
            // Brands are keyed by brandId, falling back to the name when the id is empty. For
            // example, two models with the same brandId become one row, and the first name seen is
            // the one kept.
            final String key = model.brandId.length() > 0 ? model.brandId : model.brand;
            // Models with an empty brand name are skipped. Matching uses the brand name only, not
            // the series or model name.
            if (model.brand.length() > 0 && !brands.containsKey(key)
                    && (keyword.length() == 0 || model.brand.toLowerCase(Locale.US).contains(keyword))) {
                brands.put(key, model.brand);
            }
        }
        final ArrayList<CarBrandEntityBean> found = new ArrayList<CarBrandEntityBean>();
        for (Map.Entry<String, String> brand : brands.entrySet()) {
            final JSONObject json = new JSONObject();
            try {
                json.put("brandId", brand.getKey());
                json.put("brandName", brand.getValue());
            } catch (Exception e) {
                // A put that throws skips that brand instead of aborting the whole list.
                continue;
            }
            // The bean reads brandId and brandName back from this JSON. No logo key is put, so
            // logo gets the empty default.
            found.add(new CarBrandEntityBean(json));
        }
        // brandList is replaced rather than changed in place, so a reference taken earlier keeps
        // the previous result.
        brandList = found;
        // With no view attached yet, the result is only kept in brandList.
        if (brandSearchView != null) {
            brandSearchView.setBrands(found);
        }
    }
}
