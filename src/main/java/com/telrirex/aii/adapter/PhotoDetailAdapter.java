/*
 * Lays out a photo-collection page as a list of three row kinds: a header with name, description
 * and an optional example picture, a photo section and a video section. Each photo or video
 * section builds its own nested two-column list from a copy of the kind's items. Before that,
 * prepare*Items either appends an upload placeholder when the kind has no items, or marks only the
 * final entry as last. Taps in the nested lists come back through their adapters' callbacks and
 * become calls on photoListener or videoListener, chosen by the tapped view's id.
 */
package com.telrirex.aii.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.telrirex.aii.R;
import com.telrirex.aii.activity.PageWebViewActivity;
import com.telrirex.aii.model.photo.FileStatus;
import com.telrirex.aii.model.photo.PhotoItem;
import com.telrirex.aii.model.photo.ResVideo;
import com.telrirex.aii.model.photo.ShowPhotoKind;

import java.util.ArrayList;
import java.util.List;

import library.ListUtils;

public class PhotoDetailAdapter extends BaseMultiItemQuickAdapter<ShowPhotoKind, BaseViewHolder> {
    /**
     * Both listeners are read when a tap happens, not when a row is bound, so a listener set after
     * binding still gets later taps; while one is null, its taps are ignored.
     */
    public OnPhotoActionListener photoListener;
    public OnVideoActionListener videoListener;

    public PhotoDetailAdapter(List<ShowPhotoKind> data) {
        super(data);
        // Each type constant is tied to its layout here; convert switches on the holder's view
        // type to know which views the inflated row holds.
        addItemType(ShowPhotoKind.TYPE_FIRST, R.layout.item_part_one);
        addItemType(ShowPhotoKind.TYPE_SECOND, R.layout.item_part_two);
        addItemType(ShowPhotoKind.TYPE_THIRD, R.layout.item_part_three);
    }

    @Override
    public void convert(BaseViewHolder helper, ShowPhotoKind item) {
        int type = helper.getItemViewType();
        switch (type) {
            case ShowPhotoKind.TYPE_FIRST: {
                TextView titleTv = helper.getView(R.id.tv_name);
                TextView descTv = helper.getView(R.id.tv_desc);
                ImageView examplePhotoIv = helper.getView(R.id.iv_example_photo);
                titleTv.setText(item.photoFirstKind.primaryName);
                descTv.setText(item.photoFirstKind.photographDesc);
                // A null or empty example URL hides the picture; any other value shows it.
                if (TextUtils.isEmpty(item.photoFirstKind.photographExampleUrl)) {
                    examplePhotoIv.setVisibility(View.GONE);
                } else {
                    examplePhotoIv.setVisibility(View.VISIBLE);
                }
                examplePhotoIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The example URL and primary name are read from the item at tap time and
                        // passed to the web page.
                        PageWebViewActivity.Companion.openPage(getContext(), item.photoFirstKind.photographExampleUrl, item.photoFirstKind.primaryName);
                    }
                });
            }
            break;
            case ShowPhotoKind.TYPE_SECOND: {
                TextView titleTv = helper.getView(R.id.tv_photo_type_name);
                titleTv.setText(item.photoSecondKind.typeName);
                bindPhotoList(helper, item);
            }
            break;
            case ShowPhotoKind.TYPE_THIRD: {
                TextView titleTv = helper.getView(R.id.tv_video_type_name);
                // The video section takes its title from photoSecondKind just as the photo section
                // does, so a TYPE_THIRD item needs photoSecondKind set as well.
                titleTv.setText(item.photoSecondKind.typeName);
                bindVideoList(helper, item);
            }
            break;
        }
    }

    /**
     * Runs on every bind of a photo section and makes a new nested adapter and grid each time. The
     * items are copied into a new list, so the placeholder goes only into the copy. The PhotoItem
     * objects themselves are shared, so their isLast flags change in the model too.
     */
    public final void bindPhotoList(BaseViewHolder helper, ShowPhotoKind kind) {
        RecyclerView rvPhoto = helper.getView(R.id.rv_photo);
        List<PhotoItem> photoList = new ArrayList<>();
        photoList.addAll(kind.photoSecondKind.photoItems);
        preparePhotoItems(kind, photoList);
        PhotoItemAdapter photoAdapter = new PhotoItemAdapter(kind, photoList);
        rvPhoto.setLayoutManager(new GridLayoutManager(getContext(), 2));
        rvPhoto.setAdapter(photoAdapter);

        photoAdapter.setOnItemChildClickListener(new PhotoItemAdapter.ItemChildClickListener() {


            @Override
            public void onItemChildClick(PhotoItemAdapter adapter, View view,
                                         ShowPhotoKind kind, PhotoItem item, int position) {
                switch (view.getId()) {
                    case R.id.iv_last:
                        if (photoListener != null) {
                            photoListener.onPhotoAdd(kind, item);
                        }
                        break;
                    case R.id.iv_pic:
                        if (photoListener != null) {
                            // A placeholder tap asks for a new photo, the same as the add button.
                            if (item.isTemple) {
                                photoListener.onPhotoAdd(kind, item);
                            } else {
                                // A real photo acts by upload status: uploaded is reported as
                                // done, failed is retried, and any other status, such as one still
                                // uploading, is ignored.
                                if (item.uploadStatus == FileStatus.UPLOADED) {
                                    photoListener.onPhotoUploadDone(item);
                                } else if (item.uploadStatus == FileStatus.FAILED) {
                                    // The status is set to uploading and the row is rebound before
                                    // the retry is handed on, so a second tap on this row no
                                    // longer matches the failed branch.
                                    item.uploadStatus = FileStatus.UPLOADING;
                                    adapter.notifyItemChanged(position);
                                    photoListener.onPhotoRetry(kind, item, position);
                                }
                            }
                        }
                        break;
                    case R.id.iv_temple:
                        if (photoListener != null) {
                            photoListener.onPhotoDelete(kind, item);
                        }
                }
            }
        });
    }

    /**
     * Same pattern as bindPhotoList for videos: a fresh copy of the kind's videos is prepared and
     * shown in a new two-column grid, and its three buttons map to add, delete and preview.
     */
    public final void bindVideoList(BaseViewHolder helper, ShowPhotoKind kind) {
        RecyclerView rvVideo = helper.getView(R.id.rv_video);
        List<ResVideo> resVideo = new ArrayList<>();
        resVideo.addAll(kind.photoSecondKind.videos);
        prepareVideoItems(kind, resVideo);
        VideoItemAdapter videoAdapter = new VideoItemAdapter(kind, resVideo);
        rvVideo.setLayoutManager(new GridLayoutManager(getContext(), 2));
        rvVideo.setAdapter(videoAdapter);
        videoAdapter.setListener(new VideoItemAdapter.OnVideoItemClickListener() {


            @Override
            public void onItemChildClick(VideoItemAdapter adapter, View view, ShowPhotoKind kind, ResVideo video, int position) {
                // VideoItemAdapter sends one callback for all three buttons, so the view id is
                // what tells them apart; an unknown id does nothing.
                switch (view.getId()) {
                    case R.id.iv_add:
                        if (videoListener != null) {
                            videoListener.onVideoAdd(kind, video);
                        }

                        break;
                    case R.id.iv_delete:
                        if (videoListener != null) {
                            videoListener.onVideoDelete(kind, video);
                        }
                        break;
                    case R.id.iv_preview:
                        if (videoListener != null) {
                            videoListener.onVideoPreview(kind, video);
                        }
                        break;
                }
            }
        });

    }

    /**
     * 准备VideoItem列表
     */
    public final void prepareVideoItems(ShowPhotoKind kind, List<ResVideo> videos) {
        // The emptiness check reads the model's list, not the copy passed in; bindVideoList passes
        // a copy of that same list, so the two agree. With no videos, a single placeholder becomes
        // the whole list.
        if (kind.photoSecondKind.videos.size() == 0) {
            addTempVideoItem(kind, videos);
        } else if (videos.size() > 0) {
            ResVideo firstItem = videos.get(0);
            // backgroundUrl is dereferenced here, so it must be non-null whenever the kind has
            // videos. The list goes to ListUtils only when the first video's frame is that
            // background.
            if (kind.photoSecondKind.backgroundUrl.equals(firstItem.frameUrl)) {
                ListUtils.adjustVideoList(videos, firstItem);
            }
            // After any adjustment only the final entry gets isLast, which VideoItemAdapter uses
            // to show the add button; with three videos the flags become false, false, true.
            for (int i = 0; i < videos.size(); i++) {
                if (i == videos.size() - 1) {
                    videos.get(i).isLast = true;
                } else {
                    videos.get(i).isLast = false;
                }
            }
        }
    }

    /**
     * 准备PhotoItem列表
     */
    public final void preparePhotoItems(ShowPhotoKind kind, List<PhotoItem> list) {
        // Same rule as prepareVideoItems but keyed on picUrl. An empty kind gets one placeholder;
        // otherwise the list goes to ListUtils when it starts with the background picture, and
        // then only its final entry is marked last.
        if (kind.photoSecondKind.photoItems.size() == 0) {
            addTempPhotoItem(kind, list);
        } else if (list.size() > 0) {
            PhotoItem firstItem = list.get(0);
            if (kind.photoSecondKind.backgroundUrl.equals(firstItem.picUrl)) {
                ListUtils.adjustPhotoList(list, firstItem);
            }
            for (int i = 0; i < list.size(); i++) {
                if (i == list.size() - 1) {
                    list.get(i).isLast = true;
                } else {
                    list.get(i).isLast = false;
                }
            }
        }
    }

    /**
     * 添加一个可上传图片的占位item
     */
    public final void addTempPhotoItem(ShowPhotoKind kind, List<PhotoItem> list) {
        // The placeholder shows the kind's background picture and is the last item. It is marked
        // not required when requiredNum is zero; otherwise isNonRequired is left as constructed.
        PhotoItem item = new PhotoItem();
        item.type = kind.photoSecondKind.type;
        item.picUrl = kind.photoSecondKind.backgroundUrl;
        item.isTemple = true;
        item.isLast = true;
        if (kind.photoSecondKind.requiredNum == 0) {
            item.isNonRequired = true;
        }
        list.add(item);
    }

    /**
     * 添加一个可上传视频的占位item
     */
    public final void addTempVideoItem(ShowPhotoKind kind, List<ResVideo> list) {
        // Video counterpart of addTempPhotoItem: the background URL becomes the frame, so the
        // placeholder cell shows it as its preview.
        ResVideo item = new ResVideo();
        item.type = kind.photoSecondKind.type;
        item.frameUrl = kind.photoSecondKind.backgroundUrl;
        item.isLast = true;
        item.isTemple = true;
        if (kind.photoSecondKind.requiredNum == 0) {
            item.isNonRequired = true;
        }
        list.add(item);
    }

    public void setPhotoListener(OnPhotoActionListener photoListener) {
        this.photoListener = photoListener;
    }

    public void setVideoListener(OnVideoActionListener videoListener) {
        this.videoListener = videoListener;
    }

    public interface OnPhotoActionListener {
        void onPhotoAdd(ShowPhotoKind kind, PhotoItem item);

        void onPhotoDelete(ShowPhotoKind kind, PhotoItem item);

        void onPhotoRetry(ShowPhotoKind kind, PhotoItem item, int position);

        void onPhotoUploadDone(PhotoItem item);
    }

    public interface OnVideoActionListener {
        void onVideoAdd(ShowPhotoKind kind, ResVideo video);

        void onVideoDelete(ShowPhotoKind kind, ResVideo video);

        void onVideoPreview(ShowPhotoKind kind, ResVideo video);
    }

}
