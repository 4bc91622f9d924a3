package util.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases that the user owns and has not consumed, by sku.
 */
public class Inventory {
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase p) {
        // One purchase per sku; a later one with the same sku replaces the earlier one.
        mPurchaseMap.put(p.getSku(), p);
    }
}
