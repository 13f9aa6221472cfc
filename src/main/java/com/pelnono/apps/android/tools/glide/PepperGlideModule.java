package com.pelnono.apps.android.tools.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.e_2;
import com.bumptech.glide.load.DecodeFormat;
import com.tippingcanoe.promodescuentos.R;

import l6.l_2;

import s6.a_2;

import u6.f_2;

import v6.h_2;

public class PepperGlideModule extends a_2 {

    @Override
    public void a(Context context, GlideBuilder builder) {
        // h_2.d may only be assigned while h_2.c is false. Otherwise configuration stops with this
        // exception rather than overwriting the tag id.
        if (h_2.c) {
            throw new IllegalArgumentException("You cannot set the tag id more than once or change the tag id after the first request has been made");
        }
        h_2.d = R.id.glide_view_target_tag_id;

        // Both decode options ask for ARGB_8888, so images keep full colour depth.
        f_2 requestOptions = new f_2()
                .B(l_2.f, DecodeFormat.PREFER_ARGB_8888)
                .B(p6.h_2.a, DecodeFormat.PREFER_ARGB_8888);

        builder.k = new e_2(builder, requestOptions);
    }

    @Override
    public void b(Context context, Glide glide, Registry registry) {

    }
}
