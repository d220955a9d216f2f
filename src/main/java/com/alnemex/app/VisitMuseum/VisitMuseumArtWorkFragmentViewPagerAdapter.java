/*
 * Gives each artwork its own ArtWorkFragment, passing the artwork with its images, the list size
 * and the page index as arguments. Fragments are remembered by position through weak references,
 * so the activity can reach a page's fragment without keeping it alive.
 */
package com.alnemex.app.VisitMuseum;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.alnemex.app.Database.Model.ArtWork;
import com.alnemex.app.Database.Model.Image;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class VisitMuseumArtWorkFragmentViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * Weak references let destroyed fragments be collected; getFragment then returns null.
     */
    private final SparseArray<WeakReference<Fragment>> instantiatedFragments = new SparseArray<>();
    private List<ArtWork> artWorkList;
    private HashMap<Integer, List<Image>> imagesList;

    public VisitMuseumArtWorkFragmentViewPagerAdapter(FragmentManager fm, List<ArtWork> artWorkList, HashMap<Integer, List<Image>> imagesList) {
        super(fm);
        this.artWorkList = artWorkList;
        this.imagesList = imagesList;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may return a fragment the FragmentManager already holds instead of calling
        // getItem, so recording here covers both cases.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        instantiatedFragments.put(position, new WeakReference<>(fragment));
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        // Attaches images by list index; an index with no map entry sets null. This changes the
        // shared artwork object.
        artWorkList.get(position).setImages(imagesList.get(position));
        bundle.putParcelable("artWork", artWorkList.get(position));
        bundle.putInt("size", artWorkList.size());
        bundle.putInt("position", position);
        ArtWorkFragment artWorkFragment = new ArtWorkFragment();
        artWorkFragment.setArguments(bundle);
        return artWorkFragment;
    }

    @Override
    public int getCount() {
        return artWorkList.size();
    }

    @Nullable
    public Fragment getFragment(int position) {
        WeakReference<Fragment> wr = instantiatedFragments.get(position);
        return wr != null ? wr.get() : null;
    }

}
