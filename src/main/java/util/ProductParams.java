/*
 * Copies the arguments of of() into a private ArrayList and exposes them read-only through
 * AbstractList. Only get and size are overridden, so add, set and remove throw
 * UnsupportedOperationException.
 */
package util;

import com.android.billingclient.api.BillingFlowParams;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An unmodifiable list of the product params a billing flow is launched with.
 */
public final class ProductParams extends AbstractList<BillingFlowParams.ProductDetailsParams> {

    private final List<BillingFlowParams.ProductDetailsParams> params;

    private ProductParams(List<BillingFlowParams.ProductDetailsParams> params) {
        this.params = params;
    }

    public static ProductParams of(BillingFlowParams.ProductDetailsParams... params) {
        // Arrays.asList is backed by the caller's array, so the new ArrayList detaches the list
        // from later writes to that array. Calling of() with no arguments gives an empty list.
        return new ProductParams(new ArrayList<>(Arrays.asList(params)));
    }

    @Override
    public BillingFlowParams.ProductDetailsParams get(int index) {
        return params.get(index);
    }

    @Override
    public int size() {
        return params.size();
    }
}
