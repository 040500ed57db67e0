/*
 * Coroutine body that puts a new file path into one of the activity's two tracks. It first cancels
 * the undo and redo tasks, then uses trackIndexToUpdate to choose the list: 0 means audioSources
 * and any other value means musicTracks. A null path shows the couldn't-open toast. If the chosen
 * track already holds the path, or the other track does, both lists stay unchanged; the
 * other-track case also shows a long toast. Otherwise the list is replaced by the new path, the
 * old path is released in the native layer, and every exit returns to the main destination.
 */
package app.audioextractor.handlers;

import android.widget.Toast;

import com.pellania.audioextractor.JNI;
import com.pellania.audioextractor.MainActivity;
import com.pellania.audioextractor.R;
import com.pellania.audioextractor.fragments.VideoLoadedFragment;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import app.media.SoundPath;

import java.util.Objects;

@DebugMetadata(c = "com.pellania.audioextractor.fragments.VideoLoadedFragment$onForeignVideoPathReady$1",
        f = "VideoLoadedFragment.kt", l = {}, m = "invokeSuspend")
public final class ForeignVideoPathCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
      // Fragment through which the activity's track lists and navigation are reached.
      public final VideoLoadedFragment fragment;
      // Path to load; null is handled as a failure to open.
      public final String videoPath;

      public ForeignVideoPathCoroutine(VideoLoadedFragment fragment, String videoPath, Continuation<? super ForeignVideoPathCoroutine> continuation) {
            super(2, (Continuation) continuation);
            this.fragment = fragment;
            this.videoPath = videoPath;
      }

   @Override
   public final Object invokeSuspend(Object result) {
         // Rethrows any failure carried by the resumed result before state is changed.
         ResultKt.throwOnFailure(result);
         // Undo and redo tasks are cancelled even when one of the early exits below leaves the
         // tracks unchanged.
         this.fragment.getMainActivity().cancelTasks(fragment.getMainActivity().getUndoTasks());
         this.fragment.getMainActivity().cancelTasks(fragment.getMainActivity().getRedoTasks());
         MainActivity activity = this.fragment.getMainActivity();
         String path = this.videoPath;
         int trackIndex = this.fragment.getMainActivity().trackIndexToUpdate;
         if (path == null) {
               activity.showCouldntOpenToast();
         } else {
               // Replace the track being edited, unless it already holds this file or the other track does
               String oldPath;
               // The two branches mirror each other, with the roles of the two lists swapped.
               if (trackIndex == 0) {
                     // oldPath keeps the first entry about to be replaced so it can be released
                     // after the swap; an empty list leaves it null.
                     if (activity.audioSources.size() > 0) {
                           oldPath = activity.audioSources.get(0).path;
                           // The same file is already in this track, so nothing is reloaded.
                           if (Objects.equals(oldPath, path)) {
                                 this.fragment.updateContextualMenu(R.id.destination_main, null);
                                 return Unit.INSTANCE;
                           }
                     } else {
                           oldPath = null;
                     }

                     if (activity.musicTracks.size() > 0) {
                           if (Objects.equals(activity.musicTracks.get(0).path, path)) {
                                 // The two tracks may not hold the same file. A long toast
                                 // tells the user.
                                 Toast.makeText(activity, R.string.tracks_must_be_different, Toast.LENGTH_LONG).show();
                                 this.fragment.updateContextualMenu(R.id.destination_main, null);
                                 return Unit.INSTANCE;
                           }
                     }

                     // Clearing before adding leaves the list with exactly one entry.
                     activity.audioSources.clear();
                     activity.audioSources.add(new SoundPath(path));
               } else {
                     if (activity.musicTracks.size() > 0) {
                           oldPath = activity.musicTracks.get(0).path;
                           if (Objects.equals(oldPath, path)) {
                                 this.fragment.updateContextualMenu(R.id.destination_main, null);
                                 return Unit.INSTANCE;
                           }
                     } else {
                           oldPath = null;
                     }

                     if (activity.audioSources.size() > 0) {
                           if (Objects.equals(activity.audioSources.get(0).path, path)) {
                                 Toast.makeText(activity, R.string.tracks_must_be_different, Toast.LENGTH_LONG).show();
                                 this.fragment.updateContextualMenu(R.id.destination_main, null);
                                 return Unit.INSTANCE;
                           }
                     }

                     activity.musicTracks.clear();
                     activity.musicTracks.add(new SoundPath(path));
               }

               // At this point oldPath differs from the new path, because equal paths returned
               // earlier, so only a replaced source is released.
               if (oldPath != null) {
                     JNI.Companion.releaseAudioSource(oldPath);
               }
         }

         this.fragment.updateContextualMenu(R.id.destination_main, null);
         return Unit.INSTANCE;
   }

   @Override
   public final Continuation<Unit> create(Object value, Continuation<?> completion) {
         // Builds a new instance with the same fragment and path for the given completion.
         return (Continuation<Unit>) (Continuation) new ForeignVideoPathCoroutine(this.fragment, this.videoPath, (Continuation) completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
         // Runs the body at once on a new instance and returns Unit; the body has no suspension
         // points.
         ForeignVideoPathCoroutine coroutine = new ForeignVideoPathCoroutine(this.fragment, this.videoPath, (Continuation) completion);
         Unit unit = Unit.INSTANCE;
         coroutine.invokeSuspend(unit);
         return unit;
   }
}
