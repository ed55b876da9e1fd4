package com.quadavik.app.product.ddcar.data;

import android.content.Context;

import com.quadavik.R;
import com.quadavik.app.product.ddcar.adapterbean.CarModelsBean;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

/** 车型库 (res/raw/car_models.json): looks a model up by its code, or searches by name. */
public final class CarModelParser {
    private static List<CarModelsBean> models;

    private CarModelParser() {
    }

    private static synchronized List<CarModelsBean> models() {
        if (models == null) {
            models = new ArrayList<CarModelsBean>();
            try {
                Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null);
                InputStream in = app.getResources().openRawResource(R.raw.car_models);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0;) {
                    out.write(buffer, 0, n);
                }
                in.close();
                JSONArray array = new JSONArray(out.toString("UTF-8"));
                for (int i = 0; i < array.length(); i++) {
                    models.add(new CarModelsBean(array.getJSONObject(i)));
                }
            } catch (Exception e) {
                // without the data file no model is known
            }
        }
        return models;
    }

    /** The model with this code (a bean holding only the code when it is unknown). */
    public static CarModelsBean parse(String code) {
        for (CarModelsBean model : models()) {
            if (model.code.equals(code)) {
                return model;
            }
        }
        return new CarModelsBean(code);
    }

    /** Models whose brand, series or name contains keyword: at most count, from offset on. */
    public static List<CarModelsBean> search(String keyword, int count, int offset) {
        String key = keyword == null ? "" : keyword.trim().toLowerCase(Locale.US);
        List<CarModelsBean> found = new ArrayList<CarModelsBean>();
        int skipped = 0;
        for (CarModelsBean model : models()) {
            String text = (model.brand + " " + model.series + " " + model.name).toLowerCase(Locale.US);
            if (key.length() == 0 || text.contains(key)) {
                if (skipped++ < offset) {
                    continue;
                }
                found.add(model);
                if (found.size() >= count) {
                    break;
                }
            }
        }
        return found;
    }
}
