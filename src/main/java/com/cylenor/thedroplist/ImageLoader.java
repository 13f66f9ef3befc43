package com.cylenor.thedroplist;

import android.content.Context;

// The adapters only construct it; their images are loaded with Glide and Picasso
public class ImageLoader {

    public ImageLoader(Context context) {
    }
}
