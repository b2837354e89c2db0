package com.mivorio.dev24957.app143700;

import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a {
    @Override
    public final void a(f_2 builder) {
        // Prefers 32-bit ARGB decoding: four bytes per pixel, alpha kept.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
