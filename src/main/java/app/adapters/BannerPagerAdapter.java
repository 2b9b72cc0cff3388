/*
 * Supplies a ViewPager with pages that each show up to two banner images, loaded through
 * HttpRequest. Page p shows banners 2p and 2p+1, and the second slot is filled only when that
 * banner exists. instantiateItem adds each page view to the container and returns it as the page
 * key, and destroyItem removes it again.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import es.midetec.eventccn.R;
import es.midetec.eventccn.core.domain.Banner;
import es.midetec.eventccn.core.util.HttpRequest;

import java.util.List;

//swipeView
public class BannerPagerAdapter extends PagerAdapter {
    // Declare Variables
    private List<Banner> banners;
    private Context context;

    public BannerPagerAdapter(final Context context, final List<Banner> objects) {
        this.context = context;
        this.banners = objects;
    }

    // two banners are shown per page
    @Override
    public int getCount() {
        // Rounds up so an odd last banner still gets a page: 5 banners give ceil(2.5) = 3 pages,
        // and the last of them holds only banner 4.
        return (int) Math.ceil(banners.size() / 2D);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity is the match.
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Page 2 starts at banner 4.
        final int firstIndex = position * 2;

        View view = inflater.inflate(R.layout.swipe_layout, container, false);
        // Capture position and set to the ImageView
        ImageView imgFlag = view.findViewById(R.id.image_view);

        HttpRequest.loadImage(imgFlag, banners.get(firstIndex).imagen, HttpRequest.CacheSizes.NORMAL);

        // With 5 banners, page 2 has firstIndex 4, and 5 is not greater than 5, so image_view_bis
        // is left without an image.
        if (banners.size() > firstIndex + 1) {
            ImageView imgFlagBis = view.findViewById(R.id.image_view_bis);
            HttpRequest.loadImage(imgFlagBis, banners.get(firstIndex + 1).imagen, HttpRequest.CacheSizes.NORMAL);
        }

        // Add swipe_layout to the container
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        // The cast needs swipe_layout's root to be a LinearLayout; any other root type throws
        // ClassCastException here.
        container.removeView((LinearLayout) object);
    }
}
