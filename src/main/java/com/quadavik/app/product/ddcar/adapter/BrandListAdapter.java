/*
 * Draws each car brand as a logo image loaded through FrescoUtils plus its name, using the
 * item_car_brand layout.
 */
package com.quadavik.app.product.ddcar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.analytics.FrescoUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavik.R;
import com.quadavik.app.product.ddcar.adapterbean.CarBrandEntityBean;

/** 汽车品牌列表: logo 与名称. */
public class BrandListAdapter extends AbstractBaseAdapter<CarBrandEntityBean> {

    public BrandListAdapter(Context context) {
        super(context, null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated once and then reused. Both the logo and the name are set again on
            // every call, so a recycled row does not keep the previous brand.
            convertView = mInflater.inflate(R.layout.item_car_brand, parent, false);
        }
        CarBrandEntityBean bean = getItem(position);
        FrescoUtils.setImageUrl((SimpleDraweeView) convertView.findViewById(R.id.brand_logo), bean.logo);
        ((TextView) convertView.findViewById(R.id.brand_name)).setText(bean.brandName);
        return convertView;
    }
}
