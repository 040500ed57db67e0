package app.media;

import android.content.Context;
import android.database.Cursor;

import com.pellania.audioextractor.MainActivity;

import java.io.File;
import java.util.ArrayList;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

@DebugMetadata(
        c = "com.pellania.audioextractor.VideosViewModel$loadVideos$1",
        f = "VideosViewModel.kt",
        l = {}, m = "invokeSuspend")
public final class LoadVideosCoroutine extends fd.h_2 implements Function2 {
    public final VideoListViewModel viewModel;

    @Override
    public final Object j(final Object $this$launch) {
        ResultKt.throwOnFailure($this$launch);
        ArrayList videoList = new ArrayList();
        Context context = viewModel.context;
        Intrinsics.checkNotNullParameter(context, "context");
        File externalFilesDir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, so the internal
        // files dir is used instead.
        File baseDir = externalFilesDir == null ? context.getFilesDir() : externalFilesDir;
        File videosFolder = new File(baseDir, "my_videos");
        if (!videosFolder.exists()) {
            // The result of mkdir is ignored. If creation fails, listFiles returns null and the
            // folder is skipped.
            videosFolder.mkdir();
        }
        File[] files = videosFolder.listFiles();
        if (files != null) {
            for (File file1 : files) {
                VideoItem video = MainActivity.Companion.videoFromPath(viewModel.context, file1.getAbsolutePath());
                // Files for which videoFromPath returns null are left out of the list.
                if (video != null) {
                    videoList.add(video);
                }
            }
        }
        // External storage is always queried. Internal storage is only queried when isFirstLoad is
        // false, and the last readCursor argument differs between the two calls.
        Cursor cursor = VideoListViewModel.queryVideos(viewModel, viewModel.storageExternal);
        VideoListViewModel.readCursor(viewModel, cursor, videoList, true);
        if (!viewModel.isFirstLoad) {
            cursor = VideoListViewModel.queryVideos(viewModel, viewModel.storageInternal);
            VideoListViewModel.readCursor(viewModel, cursor, videoList, false);
        }
        androidx.lifecycle.x_2<ArrayList<VideoItem>> videos = viewModel.videos;
        Intrinsics.checkNotNull(videos);
        videos.k(videoList);
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation<Unit> d(Object value, Continuation<?> completion) {
        return (Continuation) (new LoadVideosCoroutine(viewModel, (Continuation) completion));
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        LoadVideosCoroutine coroutine = new LoadVideosCoroutine(viewModel, (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        // Runs the body at once on the calling thread and discards its result.
        coroutine.j(unit);
        return unit;
    }

    public LoadVideosCoroutine(VideoListViewModel videoListViewModel, Continuation<? super LoadVideosCoroutine> completion) {
        super(completion);
        viewModel = videoListViewModel;
    }
}
