/*
 * Supplies the welcome screen's ViewPager pages from the Museum and page type it was built with.
 * MUSEUM_TYPE gets info, exhibition and contact pages, OBJECT_TYPE gets info and contact pages,
 * and any other type gets none. Each new page receives a bundle with the museum and type.
 * instantiateItem keeps a weak reference per position so the host can reach live pages through
 * getFragment. setMuseum only affects pages created after it is called, because
 * FragmentPagerAdapter reuses fragments the FragmentManager still holds.
 */
package com.alnemex.app.MuseumWelcomeScreen;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.alnemex.app.Database.Model.Museum;

import java.lang.ref.WeakReference;

public class MuseumWelcomeScreenViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Weak references keyed by position, so pages the FragmentManager drops are not kept alive
     * here.
     */
    private final SparseArray<WeakReference<Fragment>> instantiatedFragments = new SparseArray<>();
    private Museum museum;
    private MuseumWelcomeScreen.TYPE type;

    public MuseumWelcomeScreenViewPagerAdapter(FragmentManager fm, Museum museum, MuseumWelcomeScreen.TYPE type) {
        super(fm);
        this.museum = museum;
        this.type = type;
    }

    /**
     * Pages that already exist keep the museum from their original arguments.
     */
    public void setMuseum(Museum museum){
        this.museum = museum;
    }


    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // super returns either a reused fragment or one from getItem; recording after it covers
        // both.
        final Fragment fragment = (Fragment) super.instantiateItem(container, position);
        instantiatedFragments.put(position, new WeakReference<>(fragment));
        return fragment;
    }

    @Override
    public int getCount() {
         // Must match the positions getItem handles for each type.
         return type.equals(MuseumWelcomeScreen.TYPE.MUSEUM_TYPE)?3:
                 type.equals(MuseumWelcomeScreen.TYPE.OBJECT_TYPE)?2:0;
    }


    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;
        Bundle bundle = new Bundle();
        bundle.putParcelable("museum", museum);
        bundle.putSerializable("type", type);

        if(type.equals(MuseumWelcomeScreen.TYPE.MUSEUM_TYPE)) {
            switch (position) {
                case 0: {
                    fragment = new MuseumInfoFragment();
                    fragment.setArguments(bundle);
                    return fragment;
                }

                case 1: {
                    fragment = new MuseumExhibitionFragment();
                    fragment.setArguments(bundle);
                    return fragment;
                }

                case 2: {
                    fragment = new MuseumContactFragment();
                    fragment.setArguments(bundle);
                    return fragment;
                }

            }
        }
         else if(type.equals(MuseumWelcomeScreen.TYPE.OBJECT_TYPE)){
            switch (position) {
                case 0: {
                    fragment = new MuseumInfoFragment();
                    fragment.setArguments(bundle);
                    return fragment;
                }
                case 1: {
                    fragment = new MuseumContactFragment();
                    fragment.setArguments(bundle);
                    return fragment;
                }
            }

        }
        // Reached only for positions outside the page count.
        return null;
    }

    /**
     * Returns null for a position never instantiated or whose fragment has been collected.
     */
    @Nullable
    public Fragment getFragment(final int position) {
        final WeakReference<Fragment> wr = instantiatedFragments.get(position);
        return wr != null ? wr.get() : null;
    }

}
