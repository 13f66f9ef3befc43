package com.cylenor.thedroplist;

import android.net.Uri;

// The offers for one product of the search results, listed like the results
public class ProductSearchFurther extends product_search {

    @Override
    protected String searchTitle() {
        return getIntent().getExtras().getString("name");
    }

    @Override
    protected String searchUrl() {
        return "https://functions.example/getProductOffers?productCode=" + Uri.encode(getIntent().getExtras().getString("productCode")) + "&function_secret=YOUR_FUNCTION_SECRET";
    }
}
