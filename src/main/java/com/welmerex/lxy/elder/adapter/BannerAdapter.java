/*
 * Feeds a looping RollPagerView with banner images and turns banner taps into navigation.
 * updateData copies a new banner list into the owned list and refreshes the pager. getRealCount
 * reports that list's size to the looping base class. Each page is inflated fresh, and its click
 * handler looks up the banner when tapped and picks a destination from the banner's resource type.
 */
package com.welmerex.lxy.elder.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.bradedor.net.pension.net.model.Banner;
import com.facebook.drawee.view.SimpleDraweeView;
import com.welmerex.lxy.elder.IntentRedirect;
import com.welmerex.lxy.elder.R;
import com.welmerex.lxy.elder.fragment.article.ArticleDetailFragment;
import com.welmerex.lxy.elder.fragment.product.ProductDetailFragment;
import com.welmerex.lxy.elder.ui.MockActivity;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends LoopPagerAdapter {

    /**
     * The list is created once and only cleared and refilled, so it is never null.
     */
    private List<Banner> list = new ArrayList<>();
    private Context mContext;

    public BannerAdapter(RollPagerView viewPager, Context context) {
        super(viewPager);
        mContext = context;
    }

    public void updateData(List<Banner> bannerList) {
        if (list != null) {
            list.clear();
            list.addAll(bannerList);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(ViewGroup container, final int position) {
        View view = View.inflate(container.getContext(), R.layout.item_ad_carousel, null);
        final SimpleDraweeView banner = view.findViewById(R.id.ad_image);
        // Explicit MATCH_PARENT params make each page fill the pager, because the view was
        // inflated without a parent.
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        final Uri imageUri = Uri.parse(list.get(position).getPicUrl());
        banner.setImageURI(imageUri);

        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The banner is looked up at tap time, so an updateData between binding and the
                // tap resolves to whatever sits at that index then.
                String type = list.get(position).getResType();
                // Type 200 opens product detail with the resource ID as projectId, and 100 opens
                // article detail with it as articleId. Type 10 passes the resource URL to
                // IntentRedirect as a web link with an empty second argument. A null or any other
                // type does nothing.
                if (type != null) {
                    if (type.equals("200")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("projectId", list.get(position).getResId());
                        mContext.startActivity(MockActivity.genIntent(ProductDetailFragment.class, bundle));
                    } else if (type.equals("100")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("articleId", list.get(position).getResId());
                        mContext.startActivity(MockActivity.genIntent(ArticleDetailFragment.class, bundle));
                    } else if (type.equals("10")) {
                        IntentRedirect.linkTo(IntentRedirect.TYPE_WEB, "", list.get(position).getResUrl(), mContext);
                    }
                }

            }
        });
        return view;
    }


    @Override
    public int getRealCount() {
        return list.size();
    }

}
