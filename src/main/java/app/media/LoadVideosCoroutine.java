/*
 * A coroutine body that builds the video list for VideoListViewModel and posts it to the model's
 * videos LiveData. It first gathers files from an app-owned my_videos folder. It then reads the
 * media store's external video query and, on every load except the first, the internal one,
 * appending everything into one list. isFirstLoad is cleared only after the list is posted. create
 * and invoke each make a fresh instance bound to the same view model.
 */
package app.media;

import android.content.Context;
import android.database.Cursor;

import androidx.lifecycle.MutableLiveData;

import com.pellania.audioextractor.MainActivity;

import java.io.File;
import java.util.ArrayList;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

@DebugMetadata(
        c = "com.pellania.audioextractor.VideosViewModel$loadVideos$1",
        f = "VideosViewModel.kt",
        l = {}, m = "invokeSuspend")
public final class LoadVideosCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final VideoListViewModel viewModel;

    @Override
    public final Object invokeSuspend(final Object result) {
        ResultKt.throwOnFailure(result);
        ArrayList videoList = new ArrayList();
        Context context = viewModel.getApplication();
        Intrinsics.checkNotNullParameter(context, "context");
        File externalFilesDir = context.getExternalFilesDir(null);
        // Falls back to internal app storage when getExternalFilesDir returns null, which happens
        // when external storage is unavailable.
        File baseDir = externalFilesDir == null ? context.getFilesDir() : externalFilesDir;
        File videosFolder = new File(baseDir, "my_videos");
        if (!videosFolder.exists()) {
            videosFolder.mkdir();
        }
        // If the folder is missing and cannot be created, listFiles returns null and no local
        // files are added.
        File[] files = videosFolder.listFiles();
        if (files != null) {
            for (File file : files) {
                VideoItem video = MainActivity.Companion.videoFromPath(context, file.getAbsolutePath());
                // Files that videoFromPath cannot turn into a VideoItem come back as null and are
                // left out.
                if (video != null) {
                    videoList.add(video);
                }
            }
        }
        Cursor cursor = viewModel.queryVideos(viewModel.storageExternal);
        // The boolean tells readCursor which storage the cursor came from: true here for external,
        // false below for internal.
        viewModel.readCursor(cursor, videoList, true);
        cursor.close();
        if (!viewModel.isFirstLoad) {
            cursor = viewModel.queryVideos(viewModel.storageInternal);
            viewModel.readCursor(cursor, videoList, false);
            cursor.close();
        }
        MutableLiveData<ArrayList<VideoItem>> videos = viewModel.videos;
        Intrinsics.checkNotNull(videos);
        // postValue can be called from any thread and delivers the list to observers on the main
        // thread.
        videos.postValue(videoList);
        viewModel.isFirstLoad = false;
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        return (Continuation) (new LoadVideosCoroutine(viewModel, (Continuation) completion));
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        LoadVideosCoroutine coroutine = new LoadVideosCoroutine(viewModel, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    public LoadVideosCoroutine(VideoListViewModel videoListViewModel, Continuation<? super LoadVideosCoroutine> completion) {
        super(2, (Continuation) completion);
        viewModel = videoListViewModel;
    }
}
