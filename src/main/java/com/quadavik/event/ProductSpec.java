package com.quadavik.event;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * 产品规格: its position in the product's spec list (-1 for a new one), title, stock, the wholesale
 * prices (price -> minimum quantity) and the unit.
 */
public class ProductSpec implements Serializable {
    private static final long serialVersionUID = 1L;

    private int index;
    private final String title;
    private final long stock;
    private final LinkedHashMap<Double, Long> priceMap;
    private final String unit;

    public ProductSpec(int index, String title, long stock, LinkedHashMap<Double, Long> priceMap, String unit) {
        this.index = index;
        this.title = title;
        this.stock = stock;
        this.priceMap = priceMap != null ? priceMap : new LinkedHashMap<Double, Long>();
        this.unit = unit;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** Same as getIndex(): a spec is known by its position. */
    public int getId() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return title;
    }

    public long getStock() {
        return stock;
    }

    public long getStore() {
        return stock;
    }

    public LinkedHashMap<Double, Long> getPriceMap() {
        return priceMap;
    }

    public LinkedHashMap<Double, Long> getPrices() {
        return priceMap;
    }

    public String getUnit() {
        return unit;
    }
}
