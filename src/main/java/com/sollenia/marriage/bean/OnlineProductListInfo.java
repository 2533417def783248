/*
 * Parses a product list whose "data" is a JSON array. Each element is read by
 * ProductInfo.parseFields into a new ProductInfo, which is appended to productList in array order.
 * ProductInfo compares by productId.
 */
package com.sollenia.marriage.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineProductListInfo extends BaseObject {
    public List<ProductInfo> productList;

    public OnlineProductListInfo() {
        productList = new ArrayList<ProductInfo>();
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONArray data = jsonObject.optJSONArray("data");
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                ProductInfo item = new ProductInfo();
                item.parseFields(data.optJSONObject(i));
                productList.add(item);
            }
        }
    }

    /**
     * 商品
     */
    public static class ProductInfo implements Serializable {
        /**
         * productId starts at -1, and equals returns false for any instance still at -1, even when
         * it is compared with itself. After parseFields, a missing "productId" key gives 0, not
         * -1.
         */
        public int productId = -1, num, productType, giveCoinNum;//商品ID,兑换数量,商品类型,赠送的糖果数
        public String productName, productIcon;//商品名称,商品图片
        public double originalPrice, price, coinPrice;//原价,售价，糖果售价

        public void parseFields(JSONObject json) {
            json.optInt("acceptBuyType");
            json.optInt("giveNum");
            num = json.optInt("num");
            json.optInt("orderNum");
            // optDouble returns NaN for a missing key, so a price absent from the JSON is NaN
            // rather than 0.
            originalPrice = json.optDouble("originalPrice");
            price = json.optDouble("price");
            productType = json.optInt("productType");
            json.optInt("status");
            productId = json.optInt("productId");
            giveCoinNum = json.optInt("giveCoinNum");
            productName = json.optString("productName");
            productIcon = json.optString("productIcon");
            json.optString("addTime");
            coinPrice = json.optDouble("coinPrice");
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null || productId == -1) {
                return false;
            }
            // The cast expects a ProductInfo; an object of any other type throws
            // ClassCastException.
            ProductInfo item = (ProductInfo) obj;
            return (productId == item.productId);
        }
    }
}
