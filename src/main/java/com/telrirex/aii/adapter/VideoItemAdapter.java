/*
 * Binds each video entry of one kind into a grid cell with a frame image, add and delete buttons,
 * and an upload status line whose icon spins while uploading. Visibility follows the entry's
 * flags: a placeholder hides delete and status, and only the last entry shows add. Taps on
 * preview, add and delete all go to one listener with the adapter, the tapped view, the shared
 * kind, the entry and its position. The receiver tells the buttons apart by view id.
 */
package com.telrirex.aii.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.telrirex.aii.R;
import com.telrirex.aii.model.photo.FileStatus;
import com.telrirex.aii.model.photo.ResVideo;
import com.telrirex.aii.model.photo.ShowPhotoKind;

import java.util.List;

import library.ImageLoader;

public class VideoItemAdapter extends BaseQuickAdapter<ResVideo, BaseViewHolder> {
    public OnVideoItemClickListener listener;
    public ShowPhotoKind kind;

    /**
     * The one kind given here is passed back with every tap from any cell.
     */
    public VideoItemAdapter(ShowPhotoKind kind, @Nullable List<ResVideo> data) {
        super(R.layout.item_video, data);
        this.kind = kind;
    }

    @Override
    public void convert(BaseViewHolder helper, ResVideo item) {
        // The position is looked up in the data list at bind time and captured by the three click
        // listeners below.
        int position = getData().indexOf(item);
        ImageView ivPreview = helper.getView(R.id.iv_preview);
        ImageView ivAdd = helper.getView(R.id.iv_add);
        ImageView ivDelete = helper.getView(R.id.iv_delete);
        LinearLayout llStatus = helper.getView(R.id.ll_status);
        TextView tvStatus = helper.getView(R.id.tv_status);
        ImageView ivStatusUploading = helper.getView(R.id.iv_status_uploading);
        ImageView ivStatusAdd = helper.getView(R.id.iv_status_add);
        ImageView ivUploadSuccess = helper.getView(R.id.iv_upload_success);
        // A fresh animator is made on every bind. It turns the uploading icon once per second
        // without end, and is started only for status 1. The one an earlier bind left on the view
        // (kept in its tag) is cancelled first.
        if (ivStatusUploading.getTag() instanceof Animator) ((Animator) ivStatusUploading.getTag()).cancel();
        ObjectAnimator animator = ObjectAnimator.ofFloat(ivStatusUploading, "rotation", 0f, 360f);
        ivStatusUploading.setTag(animator);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // This listener also runs when a running rotation is cancelled, whether by a later bind of
        // the same view or by any other cancel. The icon then eases back to zero degrees instead
        // of stopping at an angle.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // reset the rotation and detach the animator from the view
                ivStatusUploading.animate().rotation(0f);
                animation.setTarget(null);
                animation.removeListener(this);
            }
        });

        // A placeholder has nothing to delete and no upload, so delete and status are hidden; real
        // entries show both.
        if (item.isTemple) {
            ivDelete.setVisibility(View.GONE);
            llStatus.setVisibility(View.GONE);
        } else {
            ivDelete.setVisibility(View.VISIBLE);
            llStatus.setVisibility(View.VISIBLE);
        }

        // PhotoDetailAdapter sets isLast on the final entry only, so the add button appears once
        // per grid.
        if (item.isLast) {
            ivAdd.setVisibility(View.VISIBLE);
        } else {
            ivAdd.setVisibility(View.GONE);
        }

        // Three cases: uploading spins the icon, uploaded shows a still icon, and every other
        // status, failed included, shows the retry text and the add icon.
        if (item.uploadStatus == FileStatus.UPLOADING) {
            ivStatusAdd.setVisibility(View.INVISIBLE);
            ivStatusUploading.setVisibility(View.VISIBLE);
            ivStatusUploading.setImageResource(R.drawable.ic_video_status_uploading);
            tvStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.desc_color));
            tvStatus.setText("正在上传...");
            animator.start();
        } else if (item.uploadStatus == FileStatus.UPLOADED) {
            ivStatusAdd.setVisibility(View.INVISIBLE);
            ivStatusUploading.setVisibility(View.VISIBLE);
            ivStatusUploading.setImageResource(R.drawable.ic_layer);
            tvStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.desc_color));
            tvStatus.setText("视频上传成功");
            animator.cancel();
        } else {
            ivStatusAdd.setVisibility(View.VISIBLE);
            ivStatusUploading.setVisibility(View.GONE);
            tvStatus.setText("上传失败,点击重新上传");
            tvStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.bg_color));
            animator.cancel();
        }
        // For a placeholder the frame URL is the kind's background picture, set by
        // PhotoDetailAdapter.
        ImageLoader.loadImage(getContext(), item.frameUrl, ivPreview, 5);
        // All three listeners send the same arguments; only the view passed as v differs.
        ivPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemChildClick(VideoItemAdapter.this, v, kind, item, position);
                }
            }
        });
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemChildClick(VideoItemAdapter.this, v, kind, item, position);
                }
            }
        });
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemChildClick(VideoItemAdapter.this, v, kind, item, position);
                }
            }
        });
    }

    /**
     * With no listener set, taps on the cell do nothing.
     */
    public void setListener(OnVideoItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnVideoItemClickListener {
        void onItemChildClick(VideoItemAdapter adapter, View view, ShowPhotoKind kind, ResVideo video, int position);
    }
}
