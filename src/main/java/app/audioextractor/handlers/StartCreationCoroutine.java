/*
 * Coroutine body that hands an audio creation job to AudioCreatorService and marks creation as
 * running. It builds an Intent for the service with the audioParams list as the "audioParams"
 * extra. It enqueues that intent through JobIntentService under job id 1, then sets the helper's
 * creating-audio flag on the activity. invoke runs the body at once on a new instance rather than
 * suspending, and create builds the same kind of instance for a given completion.
 */
package app.audioextractor.handlers;

import android.content.ComponentName;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.pellania.audioextractor.AudioCreatorService;
import com.pellania.audioextractor.MainActivity;
import com.pellania.audioextractor.fragments.CreatingAudioFragment;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import java.util.ArrayList;

@DebugMetadata(c = "com.pellania.audioextractor.fragments.CreatingAudioFragment$startCreation$1",
        f = "CreatingAudioFragment.kt", l = {}, m = "invokeSuspend")
public final class StartCreationCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
      public final CreatingAudioFragment fragment;

      // Parameter strings passed unchanged to the service as an ArrayList extra.
      public final ArrayList<String> audioParams;

      public StartCreationCoroutine(CreatingAudioFragment fragment, ArrayList<String> audioParams, Continuation<? super StartCreationCoroutine> continuation) {
            super(2, (Continuation) continuation);
            this.fragment = fragment;
            this.audioParams = audioParams;
      }

   @Override
   public final Object invoke(Object scope, Object completion) {
         StartCreationCoroutine coroutine = new StartCreationCoroutine(this.fragment, this.audioParams, (Continuation) completion);
         Unit unit = Unit.INSTANCE;
         coroutine.invokeSuspend(unit);
         return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
         ResultKt.throwOnFailure(result);
         Intent intent;

         // If adding the extra throws, the job is still queued with a bare intent that carries no
         // parameters.
         try {
               intent = new Intent(this.fragment.getMainActivity(), AudioCreatorService.class);
               intent.putExtra("audioParams", audioParams);
         } catch (Exception e) {
               intent = new Intent(this.fragment.getMainActivity(), AudioCreatorService.class);
         }

         MainActivity activity = this.fragment.getMainActivity();
         ComponentName name = new ComponentName(activity, AudioCreatorService.class);
         // JobIntentService expects the same job id for every enqueue of a given service; this
         // code always uses 1.
         JobIntentService.enqueueWork(activity, name, 1, intent);

         // Set after enqueueWork returns, so the flag is raised only once the job has been handed
         // over.
         MainActivity.helper.setCreatingAudio(this.fragment.getMainActivity(), true);
         return Unit.INSTANCE;
   }

   @Override
   public final Continuation<Unit> create(Object value, Continuation<?> completion) {
         return (Continuation<Unit>) (Continuation) new StartCreationCoroutine(this.fragment, audioParams, (Continuation) completion);
   }
}
