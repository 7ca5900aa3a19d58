/*
 * Shows a list of photos and opens an operation panel for a tapped one. Each row loads its
 * PhotoItem's picUrl into iv_photo with Glide. A tap passes that URL to showOperationFragment,
 * which puts it into a new PhotoOperationFragment's arguments and adds the fragment into
 * fl_operation_container.
 */
package com.telrirex.aii.adapter;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.telrirex.aii.R;
import com.telrirex.aii.fragment.PhotoOperationFragment;
import com.telrirex.aii.model.photo.PhotoItem;

import java.util.List;

import library.FragmentUtils;

public class LookPhotoAdapter extends BaseQuickAdapter<PhotoItem, BaseViewHolder> {
    public LookPhotoAdapter(List<PhotoItem> data) {
        super(R.layout.item_look_photo, data);
    }

    public final void showOperationFragment(String url) {
        FragmentTransaction ft;
        Fragment fragment = new PhotoOperationFragment();
        // The simple class name is passed to FragmentUtils as the name, so every panel added from
        // this adapter gets the same one.
        String name = PhotoOperationFragment.class.getSimpleName();
        Bundle bundle = new Bundle();
        bundle.putString(PhotoOperationFragment.PIC_TYPE_KEY, url);
        fragment.setArguments(bundle);
        // The fragment manager is reached only through an AppCompatActivity context; with any
        // other context the fragment is built and then dropped, so the tap has no effect.
        if (getContext() instanceof AppCompatActivity) {
            FragmentManager fragmentManager = ((AppCompatActivity) getContext()).getSupportFragmentManager();
            ft = fragmentManager.beginTransaction();
            FragmentUtils.Companion.addFragment(ft, fragment, R.id.fl_operation_container, name);
        }
    }

    @Override
    public void convert(BaseViewHolder helper, PhotoItem item) {
        ImageView imageView = helper.getView(R.id.iv_photo);
        Glide.with(getContext()).load(item.picUrl).into(imageView);
        imageView.setOnClickListener(view -> {
            showOperationFragment(item.picUrl);
        });
    }
}
