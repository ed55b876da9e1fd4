/*
 * Carries a list of selected car models and an int type flag. The constructor copies the incoming
 * list into a new one, so later changes to the sender's list do not reach subscribers.
 */
package com.quadavik.app.product.ddcar.event;

import com.quadavik.app.product.ddcar.adapterbean.CarModelsBean;

import java.util.ArrayList;
import java.util.List;

/** 车型已选择; type 0 是新加的车型, 1 是最终选定的全部车型 */
public class CarModelsSelectedEvent {
    public final ArrayList<CarModelsBean> cars;
    public final ArrayList<CarModelsBean> carModels;
    public final int type;

    public CarModelsSelectedEvent(List<CarModelsBean> cars, int type) {
        // A null argument becomes an empty list, so cars is never null.
        this.cars = cars != null ? new ArrayList<CarModelsBean>(cars) : new ArrayList<CarModelsBean>();
        // carModels is the same list object as cars, not a second copy, so a change made through
        // either name shows in both.
        this.carModels = this.cars;
        this.type = type;
    }
}
