/*
 * Runs the in-game map screen. It tracks the device location through the fused location provider
 * and polls the backend on a one-second Handler loop. It opens quiz, challenge, message and info
 * dialogs when the player comes near a quiz or taps a map marker. The int dialogTypeShown is set
 * by the show methods and cleared by the dismiss listeners; it pauses the loop and the location
 * handler so a second dialog does not open over the first. The boolean runningHandler marks
 * backend work in flight and is cleared in each task callback. Game, team and quiz state is shared
 * through the static GameEngineHelper, GamesService and TeamsService. An answer goes from the
 * QuizDialog callback to answerQuestion, then to OnGamesAnswerQuestionCompleted, then to a result
 * dialog and, when one is pending, a challenge.
 */
package com.dalnolia.android.triviographyopenteam.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.dalnolia.android.googleapi.GoogleApiClientHelper;
import com.dalnolia.android.keyboard.KeyboardUtils;
import com.dalnolia.android.location.LocationData;
import com.dalnolia.android.serialization.SerializationUtils;
import com.dalnolia.android.string.StringUtils;
import com.dalnolia.android.triviographyopenteam.R;
import com.dalnolia.android.triviographyopenteam.activity.helper.MarkersHelper;
import com.dalnolia.android.triviographyopenteam.activity.tutorial.TutorialLoginActivity;
import com.dalnolia.android.triviographyopenteam.common.AppData;
import com.dalnolia.android.triviographyopenteam.common.BuildConfiguration;
import com.dalnolia.android.triviographyopenteam.common.Commons;
import com.dalnolia.android.triviographyopenteam.common.PersistenceManager;
import com.dalnolia.android.triviographyopenteam.common.Settings;
import com.dalnolia.android.triviographyopenteam.dialog.ChallengeDialog;
import com.dalnolia.android.triviographyopenteam.dialog.CommonDialogs;
import com.dalnolia.android.triviographyopenteam.dialog.GameDialogs;
import com.dalnolia.android.triviographyopenteam.dialog.QuizDialog;
import com.dalnolia.android.triviographyopenteam.font.FontUtils;
import com.dalnolia.android.triviographyopenteam.game.GameEngineHelper;
import com.dalnolia.android.triviographyopenteam.model.Game;
import com.dalnolia.android.triviographyopenteam.model.GameStatus;
import com.dalnolia.android.triviographyopenteam.model.Message;
import com.dalnolia.android.triviographyopenteam.model.Quiz;
import com.dalnolia.android.triviographyopenteam.model.Team;
import com.dalnolia.android.triviographyopenteam.sao.model.GameCompletedResponse;
import com.dalnolia.android.triviographyopenteam.sao.model.GameUpdateResponse;
import com.dalnolia.android.triviographyopenteam.sao.model.MessageSendResponse;
import com.dalnolia.android.triviographyopenteam.sao.task.GameCompletedTask;
import com.dalnolia.android.triviographyopenteam.sao.task.GamesAnswerQuestionTask;
import com.dalnolia.android.triviographyopenteam.sao.task.GamesUpdateTask;
import com.dalnolia.android.triviographyopenteam.sao.task.LogsTask;
import com.dalnolia.android.triviographyopenteam.sao.task.MessageSendTask;
import com.dalnolia.android.triviographyopenteam.service.GameEventsService;
import com.dalnolia.android.triviographyopenteam.service.GamesService;
import com.dalnolia.android.triviographyopenteam.service.MessagesService;
import com.dalnolia.android.triviographyopenteam.service.TeamsService;
import com.dalnolia.android.triviographyopenteam.sound.SoundUtils;
import com.dalnolia.android.triviographyopenteam.ui.GameArea;
import com.dalnolia.android.triviographyopenteam.ui.MessageArea;
import com.dalnolia.android.triviographyopenteam.ui.StatusArea;
import com.dalnolia.android.widget.OdometerTextView;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Each callback interface here is implemented by this activity itself, and the tasks and dialogs
 * call back into it through setListener or their dialog callbacks.
 */
public class GameActivity extends FragmentActivity
		implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		GamesUpdateTask.GamesUpdateCallback,
		OnMapReadyCallback,
		GoogleMap.OnMarkerClickListener,
		GamesAnswerQuestionTask.GamesAnswerQuestionCallback,
		MessageSendTask.MessageSendTaskCallback,
		OdometerTextView.OdometerTextViewCallback,
		QuizDialog.QuizDialogCallback,
        ChallengeDialog.ChallengeDialogCallback,
        GameCompletedTask.GameCompletedCallback
{
	
	private static final String TAG = GameActivity.class.getCanonicalName();
	
	/**
	 * Status updates fire when runningCounts exceeds this. After a reset to 0, passes that count 1
	 * to 4 skip the update and the pass that counts 5 sends it, so one update goes out per five
	 * located passes.
	 */
	private static final int MAX_RUNNING_COUNTS = 4;
	/**
	 * Delay in milliseconds before the first loop pass after init or onResume.
	 */
	private static final int HANDLER_FIRST_RUN_DELAY = 1000;
	/**
	 * Delay in milliseconds between loop passes; every exit path of timeoutControl reposts with
	 * it.
	 */
	private static final int HANDLER_RUN_DELAY = 1000;
	
	/**
	 * Values of dialogTypeShown. Any value other than NO_DIALOG_SHOWN pauses timeoutControl and
	 * blocks checkNearQuiz, marker clicks and the guarded show methods.
	 */
	private static final int NO_DIALOG_SHOWN = 0;
	private static final int GENERAL_DIALOG_SHOWN = 1;
	private static final int QUIZ_DIALOG_SHOWN = 2;
	/**
	 * The plain Dialog most recently shown. Each show method overwrites it, and the listeners
	 * dismiss whatever it holds at click time.
	 */
	private Dialog dialog = null;
	private int dialogTypeShown = NO_DIALOG_SHOWN;	
	/**
	 * Assigned each time the quiz or challenge fragment is shown.
	 */
	private DialogFragment quizFragmentDialog = null;
    private DialogFragment challengeFragmentDialog = null;
    /**
     * True from answerQuestion until OnGamesAnswerQuestionCompleted, or until a serialization
     * error in answerQuestion. While it is true, the loop neither shows the game-completed dialog
     * nor reports completion.
     */
    private boolean pendingQuizAnswerResponse = false;
	
	/**
	 * Built in init, connected in onStart, and disconnected in onStop and stopLocationUpdates.
	 * onConnected creates the fused client, and startLocationUpdates creates the callback that
	 * stopLocationUpdates later removes.
	 */
	private GoogleApiClient googleApiClient;
	private FusedLocationProviderClient fusedLocationProviderClient;
	private LocationCallback locationCallback;
	
	/**
	 * Null until onMapReady runs; the map-type dialog and marker updates draw on it.
	 */
	private GoogleMap map;
	private StatusArea statusArea;
	private MessageArea messageArea;
	private GameArea gameArea;
	private ImageView img_message_list;
	private ImageView img_map_type;
	private ImageView img_game_info;
    private ImageView img_team_settings;
    private LinearLayout lyt_quiz_count_pending_us;
    private LinearLayout lyt_quiz_count_pending_all;
    private LinearLayout lyt_quiz_count_ok;
    private TextView txt_game_completed;

	/**
	 * Busy flag for backend work. It is set before a status update or a completion report and
	 * cleared in their callbacks, and it is held briefly while onLocationChanged redraws markers.
	 * While it is set, the loop only counts and reposts, and the message-list button does nothing.
	 */
	private boolean runningHandler;
	private final Handler handler = new Handler();
	/**
	 * Starting at the maximum means the first located pass increments it to 5, which exceeds 4, so
	 * a status update goes out at once.
	 */
	private int runningCounts = MAX_RUNNING_COUNTS;
	private FragmentManager fm = getSupportFragmentManager();


	/**
	 * The polling loop. It reposts itself on every path until stopRepeatingTask removes it. Each
	 * pass runs these checks in order: an open dialog, the game-completed dialog, a call already
	 * in flight, the one-time completion report, a missing location fix, then either a status
	 * update or a near-quiz check.
	 */
	private Runnable timeoutControl = new Runnable()
	{
		public void run()
		{
			// While a dialog is open the pass only counts. The status update then fires on the
			// first free pass: for example, count 2 plus three dialog passes gives 5, and the next
			// free pass reaches 6, which exceeds 4.
			if (dialogTypeShown != NO_DIALOG_SHOWN)
			{
				runningCounts++;
				handler.postDelayed(timeoutControl, HANDLER_RUN_DELAY);
				return;
			}

            // Shows the completion dialog at most once, because showGameCompletedDialog sets the
            // shown flag. It waits until no answer is in flight, no quiz is pending, the team has
            // quiz records and the quiz screen has been closed. This check comes before the busy
            // check, so it can fire while a backend call is still running.
            if (!pendingQuizAnswerResponse && !GameEngineHelper.isAnActualQuizPending() && (TeamsService.getActualTeam().getGameTeamQuizzes() != null) && (GameEngineHelper.isGameCompleted()) && !GameEngineHelper.isGameCompletedScreenShown() && GameEngineHelper.isClosedQuizScreen())
                showGameCompletedDialog();

			// A backend call is in flight, so this pass only counts and waits.
			if (runningHandler)
			{
				runningCounts++;
				handler.postDelayed(timeoutControl, HANDLER_RUN_DELAY);
				return;
			}

			// Reports completion once. The persisted flag written by markGameReportedCompleted
			// stops further reports after a success. A failed report leaves the flag false, so a
			// later pass retries. OnGameCompletedCompleted clears runningHandler.
			if (!pendingQuizAnswerResponse && !GameEngineHelper.isAnActualQuizPending() && GameEngineHelper.isGameCompleted() && !checkGameReportedCompleted())
            {
				runningHandler = true;
                informGameCompleted();
				handler.postDelayed(timeoutControl, HANDLER_RUN_DELAY);
				return;
			}

			// There is no location fix yet, so neither an update nor a quiz check can run; the
			// counter is not advanced on this path.
			if (GameEngineHelper.getLastLocation() == null)
			{
				handler.postDelayed(timeoutControl, HANDLER_RUN_DELAY);
				return;
			}
			
			// The flag is set tentatively and kept only when an update starts. Otherwise it is
			// cleared and checkNearQuiz runs, so a single pass never both sends an update and
			// opens a quiz. If updateGameStatus stops on a serialization error, it clears the flag
			// itself and the quiz check still runs.
			runningHandler = true;

			runningCounts++;
			if (runningCounts > MAX_RUNNING_COUNTS)
			{
				runningCounts = 0;
				updateGameStatus(GameEventsService.get().getCode(),
						GamesService.getActualGame().getCode(),
						TeamsService.getActualTeam().getCode(),
						GameEngineHelper.getLastLocation());
			}
			else
				runningHandler = false;
			
			if (!runningHandler)
				checkNearQuiz();

			handler.postDelayed(timeoutControl, HANDLER_RUN_DELAY);
		}
	};
	
	/**
	 * Close button of the correct-answer dialog. When the quiz progress has a challenge pending,
	 * the challenge dialog follows and dialogTypeShown stays non-zero, so the loop stays paused.
	 * Otherwise the progress is cleared and the quiz screen is marked closed, which the
	 * game-completed check waits for.
	 */
	private View.OnClickListener questionsDialogAnsweredOkAcceptListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if (dialog != null) dialog.dismiss();

            if (GameEngineHelper.getActualQuizProgress().isChallengePending())
            {
                showChallengeDialog();
            }
            else
            {
                dialogTypeShown = NO_DIALOG_SHOWN;
                GameEngineHelper.setActualQuizProgress(null);
                GameEngineHelper.setClosedQuizScreen(true);
            }
		}
	};

	/**
	 * Close button of the wrong-answer dialog. Unlike the accept path, it leaves the actual quiz
	 * progress as it is.
	 */
	private View.OnClickListener questionsDialogCancelAndPopupScoreListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if (dialog != null) dialog.dismiss();
			
			dialogTypeShown = NO_DIALOG_SHOWN;
			
			GameEngineHelper.setClosedQuizScreen(true);
		}
	};
	
	/**
	 * Info button. It opens the summary once the game is completed and the tutorial otherwise;
	 * both paths finish this activity.
	 */
	private View.OnClickListener imageViewGameInfoLocationListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			dialogTypeShown = NO_DIALOG_SHOWN;
			if (GameEngineHelper.isGameCompleted())
				switchToGameSummaryActivity();
			else
				switchToTutorialSlideActivity();
		}
	};
	
	/**
	 * Shared close handler for simple dialogs. It drops the dialog reference and unpauses the
	 * loop.
	 */
	private View.OnClickListener dialogCancelListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if (dialog != null) dialog.dismiss();
			dialog = null;
			dialogTypeShown = NO_DIALOG_SHOWN;			
		}
	};
	
	/**
	 * Closes the team-info dialog and opens a private message dialog to the team that the last
	 * marker click selected.
	 */
	private View.OnClickListener dialogSendMailToTeamListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if (dialog != null) dialog.dismiss();
			dialog = null;
			dialogTypeShown = NO_DIALOG_SHOWN;
			showSendMessageDialog(GameEngineHelper.getTeamSelected());
		}
	};
  
	/**
	 * Closes a fatal-error dialog, from an uncaught exception or a failed Google API connection,
	 * and finishes the activity.
	 */
	View.OnClickListener closeCriticalDialogOnClickListener = new View.OnClickListener()
  {
      public void onClick(View v)
      {
          if (dialog != null) dialog.dismiss();
          leaveTheApp();
      }
  };
  
	/**
	 * Opens the message list only when no backend call is in flight.
	 */
	private View.OnClickListener imageViewMessageListLocationListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if (!runningHandler)
			{
				dialogTypeShown = NO_DIALOG_SHOWN;					
				switchToMessageListActivity();
			}
		}
	};	

	private View.OnClickListener imageViewTeamSettingsSelectListener = new View.OnClickListener()
	{
		public void onClick(View v) 
		{
			switchToTeamSettingsActivity();
		}
	};	

	/**
	 * Opens the map-type chooser, preselected with the stored type, only when no other dialog is
	 * open.
	 */
	private View.OnClickListener imageViewMapTypeSelectListener = new View.OnClickListener()
	{
		public void onClick(View v) 
		{
			if (dialogTypeShown == NO_DIALOG_SHOWN)
			{
				dialogTypeShown = GENERAL_DIALOG_SHOWN;
				dialog = GameDialogs.showMapTypeSelect(GameActivity.this, 
						GameEngineHelper.getMapType(),
						mapTypeSelectDialogAcceptListener, 
						dialogCancelListener
					);
			}
		}
	};	

	/**
	 * The checked RadioButton id is passed straight to setMapType and stored, so the ids of the
	 * buttons in the layout serve as GoogleMap map-type values.
	 */
	private View.OnClickListener mapTypeSelectDialogAcceptListener = new View.OnClickListener() {
		public void onClick(View v)
		{
			RadioGroup options = (RadioGroup) dialog.findViewById(R.id.map_type_options_group);
			int optionSelected = options.getCheckedRadioButtonId();
			// When nothing is checked (-1), the dialog stays open and nothing changes.
			if (optionSelected == -1) return;
			
			GameEngineHelper.setMapType(optionSelected);
			
			if (dialog != null) dialog.dismiss();
			
			// Uses the map from onMapReady, so that callback must have run before this dialog is
			// accepted.
			map.setMapType(optionSelected);
			dialogTypeShown = NO_DIALOG_SHOWN;
		}
	};

	/**
	 * Second button of the correct-answer dialog. It swaps that dialog for the public message
	 * dialog, which keeps dialogTypeShown at GENERAL_DIALOG_SHOWN.
	 */
	private View.OnClickListener optionSendMessageListener = new View.OnClickListener() 
	{
		public void onClick(View v)
		{
			if (dialog != null) dialog.dismiss();

			showSendMessageDialog();
		}
	};

	/**
	 * Sends a public message of the answer-quiz type with no target team. The dialog state is
	 * reset in OnMessageSent on success, or through the error dialog's cancel listener on failure.
	 */
	private View.OnClickListener sendMessageDialogAcceptListener = new View.OnClickListener() 
	{
		public void onClick(View v)
		{
			EditText edt_message = (EditText) dialog.findViewById(R.id.edt_message);
			// When StringUtils.isEmpty reports the text empty, an error is shown on the field and
			// the dialog stays open.
			if (StringUtils.isEmpty(edt_message.getText().toString())) 
			{
				String msg = getString(R.string.msg_send_message_error_content);
				CommonDialogs.showMessageError(GameActivity.this, edt_message, msg);
				return;
			}

			Message message = new Message();
			message.setGameEventCode(GameEventsService.get().getCode());
			message.setGameCode(GamesService.getActualGame().getCode());
			message.setFromCode(TeamsService.getActualTeam().getCode());
			message.setMessageType(Message.MESSAGE_TYPE_USER_ANSWER_QUIZ);
			message.setContent(edt_message.getText().toString());
			message.setPublicMessage(1);
			
			// The dialog is dismissed before sending, but dialogTypeShown stays non-zero until the
			// send result arrives, so the loop stays paused meanwhile.
			if (dialog != null) dialog.dismiss();
			
			KeyboardUtils.hideSoftKeyboard(GameActivity.this);
			sendMessage(message);
			if (dialog != null) dialog.dismiss();
		}
	};

	/**
	 * Sends a private message of the user type to the team chosen by a marker click, with PUBLIC
	 * set to 0. getTeamSelected must be non-null here.
	 */
	private View.OnClickListener sendMessageDialogToTeamAcceptListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			EditText edt_message = (EditText) dialog.findViewById(R.id.edt_message);
			if (StringUtils.isEmpty(edt_message.getText().toString())) 
			{
				String msg = getString(R.string.msg_send_message_error_content);
				CommonDialogs.showMessageError(GameActivity.this, edt_message, msg);
				return;
			}

			Message message = new Message();
			message.setGameEventCode(GameEventsService.get().getCode());
			message.setGameCode(GamesService.getActualGame().getCode());
			message.setFromCode(TeamsService.getActualTeam().getCode());
			message.setMessageType(Message.MESSAGE_TYPE_USER);
			message.setContent(edt_message.getText().toString());
			message.setTeamCode(GameEngineHelper.getTeamSelected().getCode());
			message.setPublicMessage(0);
			
			if (dialog != null) dialog.dismiss();
			
			KeyboardUtils.hideSoftKeyboard(GameActivity.this);
			sendMessage(message);
			if (dialog != null) dialog.dismiss();
		}
	};

	/**
	 * Cancel handler for both message dialogs and for the send-error dialog. It also marks the
	 * quiz screen closed, since a message dialog can follow a correct answer.
	 */
	private View.OnClickListener sendMessageDialogCancelListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			if (dialog != null) dialog.dismiss();
			dialogTypeShown = NO_DIALOG_SHOWN;
			KeyboardUtils.hideSoftKeyboard(GameActivity.this);
			
			GameEngineHelper.setClosedQuizScreen(true);
		}
	};

	/**
	 * Fake-location builds only: tapping the completed-game text opens the first pending parent
	 * quiz without any distance check. showQuizFragment sets the dialog state.
	 */
	private View.OnClickListener fakeQuizListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
        	if (dialogTypeShown != NO_DIALOG_SHOWN) return;
        	
        	if ((GamesService.getActualGame() == null) || (TeamsService.getActualTeam() == null)) return;
	
        	for (Quiz quiz : GamesService.getActualGame().getQuizzes())
        		if (GameEngineHelper.isQuizParent(quiz) && GameEngineHelper.isQuizPending(quiz.getCode()))
        		{
					GameEngineHelper.setActualQuizProgress(quiz);
	    			showQuizDialog(quiz);
	    			return;
        		}
        }
    };
	
	/**
	 * Tapping any quiz counter opens the POI help dialog when no other dialog is open.
	 */
	private View.OnClickListener poisHelpListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if (dialogTypeShown != NO_DIALOG_SHOWN) return;
			
			showPOIsHelpDialog();
		}
	};

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// In debug-info builds, it installs a process-wide handler that posts the stack trace to
		// the backend, shows an error dialog and then hands the throwable to the handler that was
		// current at install time. With no earlier handler, it exits with status 2.
		if (BuildConfiguration.isDisplayingDebugInfoEnabled(this))
		{
			final Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler( new Thread.UncaughtExceptionHandler()
			{
				@Override
				public void uncaughtException(Thread thread, Throwable throwable)
				{
					// sendErrorLogToBackend reads the actual event, game and team codes.
					sendErrorLogToBackend(Log.getStackTraceString(throwable));
					
					String message = throwable.getMessage();
	                
	                dialog = CommonDialogs.showMessageDialog(GameActivity.this, 
	                		getString(R.string.msg_title_error), 
	                		message, 
	                		closeCriticalDialogOnClickListener
						);
	                  
					if (oldHandler != null)
						oldHandler.uncaughtException( thread, throwable);
					else
						System.exit(2);
				}
			});
		}

		init(savedInstanceState);
	}

	/**
	 * Connecting leads to onConnected, which starts location updates.
	 */
	public void onStart()
	{
		super.onStart();
		if (googleApiClient != null)
			googleApiClient.connect();
	}

	public void onStop()
	{
		com.dalnolia.android.Log.d(TAG, "onStop");
		super.onStop();
	
		if (googleApiClient != null)
		{
			if (googleApiClient.isConnected())
				googleApiClient.disconnect();
		}

	}

	/**
	 * stopLocationUpdates also disconnects the client; only onStart connects it again.
	 */
	protected void onPause()
	{
		com.dalnolia.android.Log.d(TAG, "onPause");
		super.onPause();
		stopLocationUpdates();
		stopRepeatingTask();
	}

	protected void onResume()
	{
		com.dalnolia.android.Log.d(TAG, "onResume");
		super.onResume();
		// onCreate's init also posts the loop; the earlier post is removed so only one chain runs.
		// removeCallbacks in onPause clears every pending post of it.
		handler.removeCallbacks(timeoutControl);
		handler.postDelayed(timeoutControl, HANDLER_FIRST_RUN_DELAY);	
	}
  
	public void onBackPressed()
	{
		//NO PERMITIMOS CERRAR EL JUEGO
	}
  
	/**
	 * The layout must be set before any findViewById call. Fonts are applied after every view is
	 * looked up, by walking the first child of the content view. The loop is posted last, after
	 * the views it touches exist.
	 */
	private void init(Bundle savedInstanceState)
	{
		System.gc();
		// The client is built here so that onStart, which follows onCreate, has one to connect.
		buildGoogleApiClient();
				
		setContentView(R.layout.game_layout);
		
		statusArea = new StatusArea(this);
		messageArea = new MessageArea(this);
		gameArea = new GameArea(this);
		
		img_message_list = (ImageView) findViewById(R.id.img_message_list);
		img_message_list.setOnClickListener(imageViewMessageListLocationListener);
		
		img_map_type = (ImageView) findViewById(R.id.img_map_type);
		img_map_type.setOnClickListener(imageViewMapTypeSelectListener);
		
		img_game_info = (ImageView) findViewById(R.id.img_game_info);
		img_game_info.setOnClickListener(imageViewGameInfoLocationListener);
	
		img_team_settings = (ImageView) findViewById(R.id.img_team_settings);
		img_team_settings.setOnClickListener(imageViewTeamSettingsSelectListener);
		
		txt_game_completed = (TextView) findViewById(R.id.txt_game_completed);
		// The fake-quiz shortcut is wired only when the build enables fake locations.
		if (BuildConfiguration.isFakeLocationEnabled(this))
			txt_game_completed.setOnClickListener(fakeQuizListener);

		lyt_quiz_count_pending_all = (LinearLayout) findViewById(R.id.lyt_quiz_count_pending_all);
        lyt_quiz_count_pending_us = (LinearLayout) findViewById(R.id.lyt_quiz_count_pending_us);
        lyt_quiz_count_ok = (LinearLayout) findViewById(R.id.lyt_quiz_count_ok);

        lyt_quiz_count_pending_all.setClickable(true);
        lyt_quiz_count_pending_us.setClickable(true);
        lyt_quiz_count_ok.setClickable(true);

        lyt_quiz_count_pending_all.setOnClickListener(poisHelpListener);
        lyt_quiz_count_pending_us.setOnClickListener(poisHelpListener);
        lyt_quiz_count_ok.setOnClickListener(poisHelpListener);

		initMap();

        // Applies the bundled bold font from the app assets to the whole inflated layout.
        FontUtils fontUtils = new FontUtils(getBaseContext(), "fonts/OpenSans-Bold.ttf");
        ViewGroup root = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        fontUtils.updateFonts((ViewGroup) root.getChildAt(0));

		handler.postDelayed(timeoutControl, HANDLER_FIRST_RUN_DELAY);	
	}

	/**
	 * Removes every pending post of the loop, not only the next one.
	 */
	private void stopRepeatingTask()
	{
		if (handler != null)
			handler.removeCallbacks(timeoutControl);
	}
	
	/** Updates the server with the latest information on the context of the current game  **/
	protected void updateGameStatus(int gameEventCode, int gameCode, int teamCode, Location location)
	{
		com.dalnolia.android.Log.d(TAG, "updateGameStatus");

		// The task reports to OnGamesUpdateCompleted, which clears runningHandler. The location
		// must be non-null; the loop checks this before calling.
		GamesUpdateTask gamesUpdateTask = new GamesUpdateTask(this);
		gamesUpdateTask.setListener(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("GAME_EVENT_CODE", String.valueOf(gameEventCode));
		params.put("GAME_CODE", String.valueOf(gameCode));
		params.put("TEAM_CODE", String.valueOf(teamCode));
		String pars;
		try
		{
			pars = SerializationUtils.toString(new LocationData(location.getLatitude(), location.getLongitude())); 
		}
		catch (IOException e)
		{
			// No callback will follow, so the busy flag is cleared here to let the loop continue.
			e.printStackTrace();
			runningHandler = false;
			return;
		}
		params.put("LOCATION_DATA", pars);
		gamesUpdateTask.execute(params);
	}	

	/**
	 * Handles the status update result. On status "0", it compares stored update times with the
	 * backend's, saves teams and quiz records, redraws, and stores messages. Status 556 or 2556
	 * and status 401 send the player to login with that code. runningHandler is cleared on every
	 * path so the loop resumes.
	 */
	@Override
	public void OnGamesUpdateCompleted(GameUpdateResponse response)
	{
		com.dalnolia.android.Log.d(TAG, "OnGamesUpdateCompleted");

		if ((response != null) && ("0".equals(response.getStatus())))
		{
			Settings settings = null;
			try
			{
				settings = PersistenceManager.getSettings(this);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (ClassNotFoundException e)
			{
				e.printStackTrace();
			}

			// The checker receives a clone of the stored local update time, or null when none is
			// stored.
			Calendar calendarCaller = (settings.getGame().getLocalUpdate() == null) ? null : (Calendar) settings.getGame().getLocalUpdate().clone(); 

			// When the helper reports that the game needs updating, the player is sent to login
			// with message code 3000.
			if (GameEngineHelper.checkGameNeedsUpdate(this, 
					calendarCaller, 
					settings.getGame().getLastUpdate(), 
					response.getGameLastUpdate()))
		    {
				com.dalnolia.android.Log.e(TAG, "Game was disabled at the backend");
	        	switchToLoginActivity(3000);
		    }

			TeamsService.saveTeams(response.getTeams(), response.getGameTeamQuizzes(), true);
			updateScreenInformation();

			if (response.getMessages() != null)
			{
				// store returns how many messages were new; the bell plays only when that number
				// is above zero, and the badge is refreshed either way.
				int newMessages = MessagesService.store(response.getMessages());
				if (newMessages > 0)
					SoundUtils.playSound(this, R.raw.old_telephone_bell);

				checkForNewMessages();
			}
		}
		else
		{
            com.dalnolia.android.Log.e(TAG, "Error at OnGamesUpdateCompleted");

            // The status string becomes the login message code, so "2556" is passed as 2556.
            if ((response != null) && ("556".equals(response.getStatus()) || "2556".equals(response.getStatus())))
			{
                com.dalnolia.android.Log.e(TAG, "Game was disabled at the backend");
	        	switchToLoginActivity(Integer.parseInt(response.getStatus()));
            }

            if ((response != null) && ("401".equals(response.getStatus())))
			{
                com.dalnolia.android.Log.e(TAG, "Team was removed at the backend");
	        	switchToLoginActivity(Integer.parseInt(response.getStatus()));
            }
		}
		
		runningHandler = false;
	}

	/** Sends the answer of the current quiz to the server **/
	protected void answerQuestion(GameStatus gameStatus)
	{
		com.dalnolia.android.Log.d(TAG, "answerQuestionStatus");

		// Set before the task starts so the loop holds back the completion checks until the answer
		// is settled.
		pendingQuizAnswerResponse = true;

		GamesAnswerQuestionTask gamesAnswerQuestionTask = new GamesAnswerQuestionTask(this);
		gamesAnswerQuestionTask.setListener(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("GAME_EVENT_CODE", String.valueOf(GameEventsService.get().getCode()));
		params.put("GAME_CODE", String.valueOf(GamesService.getActualGame().getCode()));
		params.put("TEAM_CODE", String.valueOf(TeamsService.getActualTeam().getCode()));

		String pars;
		try
		{
			// Uses the last known location, which must be non-null when the answer is sent.
			pars = SerializationUtils.toString(new LocationData(GameEngineHelper.getLastLocation().getLatitude(), GameEngineHelper.getLastLocation().getLongitude())); 
		}
		catch (IOException e)
		{
			e.printStackTrace();
			runningHandler = false;
	  		pendingQuizAnswerResponse = false;
			return;
		}
		params.put("LOCATION_DATA", pars);

		// The serialized game status is added only when one is given; the location is always sent.
		if (gameStatus != null)
		{
			try
			{
				pars = SerializationUtils.toString(gameStatus); 
			}
			catch (IOException e)
			{
				e.printStackTrace();
				runningHandler = false;
		  		pendingQuizAnswerResponse = false;
				return;
			}
			params.put("GAME_STATUS_DATA", pars);
		}

		gamesAnswerQuestionTask.execute(params);
	}	

	/**
	 * Handles the answer result. A success needs status "0" together with a game status. Status
	 * 556 or 2556 leads to login. Any other failure shows an error dialog and clears the quiz
	 * progress. Every failure marks the quiz screen closed, and both flags are cleared on all
	 * paths.
	 */
	@Override
	public void OnGamesAnswerQuestionCompleted(GameUpdateResponse response)
	{
		com.dalnolia.android.Log.d(TAG, "OnGamesAnswerQuestionCompleted");

		if ((response != null) && (response.getStatus() != null) && ("0".equals(response.getStatus())) && (response.getGameStatus() != null))
		{
			gameAnsweredCompleted(response);
		}
		else
		{
	        com.dalnolia.android.Log.e(TAG, "Error at OnGamesAnswerQuestionCompleted");

			if ((response != null) && ("556".equals(response.getStatus()) || "2556".equals(response.getStatus())))
			{
	            com.dalnolia.android.Log.e(TAG, "Game was disabled at the backend");
				GameEngineHelper.setActualQuizProgress(null);
	        	switchToLoginActivity(Integer.parseInt(response.getStatus()));
			}
			else
			{
				// ERROR
				String msgText = getString(R.string.msg_answer_question_error);
				// Debug builds add detail to the message. For example, status "500" with no game
				// status appends " // Response Status : 500. // Game Status : null.".
				if (BuildConfiguration.isDisplayingDebugInfoEnabled(this))
				{
					if (response == null)
						msgText = msgText + " // Empty Response.";
					else if (!"0".equals(response.getStatus()))
					{
						msgText = msgText + " // Response Status : " + response.getStatus() + ".";
						if (response.getGameStatus() != null)
							msgText = msgText + "Game Status : " + response.getGameStatus() + ".";
						else
							msgText = msgText + " // Game Status : null.";
					}
					else
					{
						if (response.getGameStatus() == null)
							msgText = msgText + " // Game Status : null.";
						else
							msgText = msgText + " // Unidentified Error Condition.";
					}
				}

				dialog = CommonDialogs.showMessageDialog(GameActivity.this, 
						getString(R.string.msg_title_error), 
						msgText,
                        dialogCancelListener
					);
				GameEngineHelper.setActualQuizProgress(null);
			}
	
			GameEngineHelper.setClosedQuizScreen(true);
		}
		
		runningHandler = false;
  		pendingQuizAnswerResponse = false;
	}

	/**
	 * Decides right or wrong from the quiz code and option that the server recorded, checked with
	 * validateAnswer, not from the dialog's own answerOk. The score shown is the one stored by
	 * onOptionAnsweredClick.
	 */
	private void gameAnsweredCompleted(GameUpdateResponse response)
	{
		TeamsService.saveTeams(response.getTeams(), response.getGameTeamQuizzes(), true);
		
		Quiz quiz = GamesService.getActualGame().getQuiz(response.getGameStatus().getQuizCode());

		if (GameEngineHelper.validateAnswer(
				quiz,
				response.getGameStatus().getQuizOptionSelected()
			))
		{
			GameEngineHelper.setScoreEarned(GameEngineHelper.getLastQuizScore());
			GameEngineHelper.setActualQuizoptionSelected(response.getGameStatus().getQuizOptionSelected());
			showQuestionAnsweredCorrectly();
		}
		else
			showQuestionAnsweredWrong(quiz);

		updateScreenInformation();
	}

    /**
     * Sets the general state so the loop stays paused until the accept listener or the message
     * path resets it.
     */
    private void showQuestionAnsweredCorrectly()
	{
		com.dalnolia.android.Log.d(TAG, "showQuestionAnsweredCorrectly");

		dialogTypeShown = GENERAL_DIALOG_SHOWN;
		dialog = GameDialogs.showQuestionAnsweredCorrectly(
			this, 
			GameEngineHelper.getLastQuizShown(), 
			GameEngineHelper.getScoreEarned(),
			questionsDialogAnsweredOkAcceptListener, 
			optionSendMessageListener
		);
	}

    private void showQuestionAnsweredWrong(Quiz quiz)
	{
		com.dalnolia.android.Log.d(TAG, "showQuestionAnsweredWrong");

		dialogTypeShown = GENERAL_DIALOG_SHOWN;
		dialog = GameDialogs.showQuestionAnsweredWrong(
				this, 
				quiz, 
				questionsDialogCancelAndPopupScoreListener
			);
	}

	/**
	 * Redraws markers around the last location and refreshes the status counters.
	 */
	private void updateScreenInformation()
	{
		MarkersHelper.updateMarkers(this, map, GameEngineHelper.getLastLocation());		
		statusArea.updateCounters();
	}

	/**
	 * Each switch method starts the next screen with a slide animation and finishes this one;
	 * finishing runs onPause, which stops the loop and location updates.
	 */
	private void switchToTutorialSlideActivity()
	{
		dialogTypeShown = NO_DIALOG_SHOWN;
	 	Intent tutorialSlideActivity = new Intent(GameActivity.this, TutorialLoginActivity.class);
		startActivity(tutorialSlideActivity);
		overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
		finish();
	}
	
	private void switchToMessageListActivity()
	{
	 	Intent messageListActivity = new Intent(GameActivity.this, MessageListActivity.class);
		startActivity(messageListActivity);
		overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
		finish();
	}

	/**
	 * The code passed as LOGIN_SHOW_MESSAGE is 3000 when the game needs updating, or the backend
	 * status 556, 2556 or 401.
	 */
	private void switchToLoginActivity(int messageCode)
	{
    	Intent loginActivity = new Intent(this, LoginActivity.class);
        Bundle params = new Bundle();
        params.putInt("LOGIN_SHOW_MESSAGE", messageCode);		
    	loginActivity.putExtras(params);
    	startActivity(loginActivity);
		overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
        finish();
	}

	private void switchToGameSummaryActivity()
	{
	 	Intent gameSummaryActivity = new Intent(GameActivity.this, GameSummaryActivity.class);
		startActivity(gameSummaryActivity);
		overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
		finish();
	}
	
	/**
	 * Finishes only this activity.
	 */
	protected void leaveTheApp()
	{
        com.dalnolia.android.Log.e(TAG, "Leaving app");
        finish();
	}

	/**
	 * Registers this activity for both connection results and adds the LocationServices API.
	 */
	protected synchronized void buildGoogleApiClient()
	{
		googleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();	
	}
	
	/**
	 * Shows the error code and the helper's text for it; closing that dialog finishes the
	 * activity.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult)
	{
		com.dalnolia.android.Log.e(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + String.valueOf(connectionResult.getErrorCode()));

		String errorText = GoogleApiClientHelper.getError(connectionResult.getErrorCode());
		String msg = getString(R.string.msg_googleapiclient_connection_error) + ". Error : " + String.valueOf(connectionResult.getErrorCode()) + " - " + errorText; 

        dialog = CommonDialogs.showMessageDialog(GameActivity.this, 
        		getString(R.string.msg_title_error), 
        		msg,
        		closeCriticalDialogOnClickListener
			);
	}	
	
	/**
	 * Clears any stale location first, then asks asynchronously for the last known fix and starts
	 * periodic updates. A SecurityException, thrown when location permission is missing, is
	 * swallowed here and in startLocationUpdates. In that case no fix arrives and the loop keeps
	 * waiting at its location check.
	 */
	@Override
	public void onConnected(Bundle connectionHint)
	{
		com.dalnolia.android.Log.d(TAG, "Connection successfull for GoogleApiClient");
		
		fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
		GameEngineHelper.setLastLocation(null);

        try
		{
			this.fusedLocationProviderClient
					.getLastLocation()
					.addOnSuccessListener(this, new OnSuccessListener<Location>()
					{
						@Override
						public void onSuccess(Location location)
						{
							// The last known location can be null; it is stored only when present.
							if (location != null)
							{
								GameEngineHelper.setLastLocation(location);
								com.dalnolia.android.Log.d(TAG, "Location Updated after connected : " + location);
							}
						}
					})
					.addOnFailureListener(new OnFailureListener()
					{
						@Override
						public void onFailure(@NonNull Exception e)
						{
							com.dalnolia.android.Log.d(TAG, "Error trying to get last GPS location");
							e.printStackTrace();
						}
					});
		}
		catch (SecurityException se)
		{
		}
		startLocationUpdates(createLocationRequest());	
	}

	/**
	 * Reconnecting leads to onConnected again, which requests location updates afresh.
	 */
	public void onConnectionSuspended(int cause)
	{
		com.dalnolia.android.Log.i(TAG, "Connection suspended");
		googleApiClient.connect();
	}
	
	/**
	 * Requests a fix every 3 s, accepts one as often as every 1 s, reports any movement, and uses
	 * high accuracy.
	 */
	protected LocationRequest createLocationRequest()
	{
		LocationRequest locationRequest = new LocationRequest();
		locationRequest.setInterval(3000L);
		locationRequest.setFastestInterval(1000L);
	    locationRequest.setSmallestDisplacement(0f);
	    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		return locationRequest;
	}

	protected void startLocationUpdates(LocationRequest locationRequest)
	{
        // Only the most recent location of each result batch is forwarded.
        locationCallback = new LocationCallback()
		{
            @Override
            public void onLocationResult(LocationResult locationResult)
			{
                GameActivity.this.onLocationChanged(locationResult.getLastLocation());
            }
        };

		try
		{
			// Results are delivered on the looper of the calling thread.
			fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
		}
		catch (SecurityException e) {}
	}

	/**
	 * Stores every location, including null, in the shared helper. When no dialog is open and a
	 * quiz is near, the quiz opens and nothing else runs. Otherwise markers are redrawn unless a
	 * backend call is in flight. The flag is held only around this synchronous redraw.
	 */
	public void onLocationChanged(Location location)
	{
		com.dalnolia.android.Log.d(TAG, "Location Updated : " + location);
		
		GameEngineHelper.setLastLocation(location);

		if (location == null) return;
		
		if (dialogTypeShown == NO_DIALOG_SHOWN)
			if (checkNearQuiz()) return;
  						
		if (runningHandler) return;
		
		runningHandler = true;		
		MarkersHelper.updateMarkers(this, map, GameEngineHelper.getLastLocation());
		runningHandler = false;
	}

	/**
	 * Acts only while connected; it removes the location callback and then disconnects.
	 */
	protected void stopLocationUpdates()
	{
		if (googleApiClient != null)
		{
			if (googleApiClient.isConnected())
			{
				try
				{
					fusedLocationProviderClient.removeLocationUpdates(locationCallback);
					googleApiClient.disconnect();
				}
				catch (SecurityException e) {}
			}
		}
	}
	
	/**
	 * Returns true only when it opened a quiz. getNearQuiz decides which quiz counts as near the
	 * stored location.
	 */
	private boolean checkNearQuiz()
	{
		if (dialogTypeShown != NO_DIALOG_SHOWN) return false;
		
		if ((GamesService.getActualGame() == null) || (TeamsService.getActualTeam() == null)) return false;

		if (GameEngineHelper.getLastLocation() == null) return false;
		
		Quiz quiz = GameEngineHelper.getNearQuiz();
		if (quiz != null)
		{
			dialogTypeShown = QUIZ_DIALOG_SHOWN;
			GameEngineHelper.setActualQuizProgress(quiz);
			showQuizDialog(quiz);
			return true;
		}

		return false; //NO ENCONTRO NINGUNA QUIZ EN LAS CERCANIAS
	}

	/**
	 * Shows the goal details for the actual game.
	 */
	private void showGoalInformation()
	{
		if (dialogTypeShown == NO_DIALOG_SHOWN)
		{
			dialogTypeShown = GENERAL_DIALOG_SHOWN;
			dialog = GameDialogs.showGoalLocationDetails(
					GameActivity.this, 
					GamesService.getActualGame().getGoal(), 
					dialogCancelListener
				);
		}
	}

	/**
	 * Shows the team stored by the last team-marker click; its second button leads to a private
	 * message.
	 */
	private void showTeamInfo()
	{
		if (dialogTypeShown == NO_DIALOG_SHOWN)
		{
			dialogTypeShown = GENERAL_DIALOG_SHOWN;
			dialog = GameDialogs.showTeamInfo(
					GameActivity.this, 
					GameEngineHelper.getTeamSelected(),
					dialogCancelListener,
					dialogSendMailToTeamListener
				);
		}
	}

	private void switchToTeamSettingsActivity()
	{
	 	Intent teamSettingsActiviy = new Intent(GameActivity.this, TeamSettingsActivity.class);
		startActivity(teamSettingsActiviy);
		overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
		finish();
	}

	/**
	 * Shows the badge with the unread count, or hides it when the count is zero.
	 */
	private void checkForNewMessages()
	{
		int count = MessagesService.countNotReadedMessages();
		if (count > 0)
		{
			messageArea.showNewMessageAlert(count);
		}
		else
		{
			messageArea.hideNewMessageAlert();
		}
	}
	
	/**
	 * The map fragment is looked up through the platform fragment manager; onMapReady follows
	 * asynchronously.
	 */
	private void initMap()
	{
		MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapview_fragment);
		mapFragment.getMapAsync(this);

	}

	/**
	 * Sets up the map. It restores the camera from AppData when a target was saved, and otherwise
	 * uses the game's centre and zoom. The idle listener saves the camera back to AppData, so
	 * reopening this screen keeps the last view. The zoom is truncated to an int, so 15.7 is
	 * stored as 15.
	 */
	@Override
	public void onMapReady(GoogleMap map)
	{
		com.dalnolia.android.Log.d(TAG, "onMapReady");
		
		map.setMapType(GameEngineHelper.getMapType());
		map.getUiSettings().setCompassEnabled(true);
		
		map.setOnMarkerClickListener(this);

		Game game = GamesService.getActualGame();

		if (AppData.getInstance().getTarget() != null)
	        map.moveCamera(CameraUpdateFactory.newLatLngZoom(AppData.getInstance().getTarget(), AppData.getInstance().getZoomLevel()));
		else
	        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(game.getLatitude(), game.getLongitude()), game.getZoom()));

		// The field is assigned only after the camera moves, so other code sees a ready map from
		// here on.
		GameActivity.this.map = map;
		
		GameActivity.this.map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener()
		{
			@Override
			public void onCameraIdle()
			{
				int zoom = (int) GameActivity.this.map.getCameraPosition().zoom;
				LatLng target = GameActivity.this.map.getCameraPosition().target;
				
				AppData.getInstance().setZoomLevel(zoom);
				AppData.getInstance().setTarget(target);
			}
		});
	}

	/**
	 * Marker titles carry the marker type and snippets carry a quiz or team code as digits.
	 * Returning true on every path consumes the click, so the map's default camera move and info
	 * window do not happen.
	 */
	@Override
	public boolean onMarkerClick(Marker marker)
	{
		com.dalnolia.android.Log.d(TAG, "OnMarkerClicked");

		if (dialogTypeShown != NO_DIALOG_SHOWN) return true; // CONSUME EVENT

		if (MarkersHelper.MARKER_TYPE_QUIZ.equals(marker.getTitle()))
		{
			Quiz quiz = GamesService.getActualGame().getQuiz(Integer.valueOf(marker.getSnippet()));
			// A quiz opens only when the helper finds the player near it and the quiz is still
			// pending.
			if (GameEngineHelper.checkNearQuiz(quiz))
			{
				//SOLAMENTE MUESTRO EL QUIZ SI NO LO HE RESUELTO YA
				if (GameEngineHelper.isQuizPending(quiz.getCode()))
				{
					GameEngineHelper.setActualQuizProgress(quiz);
					showQuizDialog(quiz);
				}
			}
		}
		else if (MarkersHelper.MARKER_TYPE_GOAL.equals(marker.getTitle()))
			showGoalInformation();
		else if (MarkersHelper.MARKER_TYPE_OTHER_TEAM.equals(marker.getTitle()))
		{
			// The selected team is stored even when the lookup returns null; the info dialog opens
			// only for a real team.
			Team team = TeamsService.get(Integer.valueOf(marker.getSnippet()));
			GameEngineHelper.setTeamSelected(team);
			if (team != null)
				showTeamInfo();
		}
		
		return true;
	}

	
	/**
	 * Sets the shown flag so the loop's completion check does not open this dialog again. 200 ms
	 * later it requests the soft keyboard for the edt_message field of the current dialog.
	 */
	private void showGameCompletedDialog()
	{
		com.dalnolia.android.Log.d(TAG, "showGameCompletedDialog");

		if (dialogTypeShown == NO_DIALOG_SHOWN)
		{
			dialogTypeShown = GENERAL_DIALOG_SHOWN;
			GameEngineHelper.setGameCompletedScreenShown(true);
			dialog = CommonDialogs.showMessageDialog(
					GameActivity.this, 
					getString(R.string.game_completed_dialog_title), 
					getString(R.string.game_completed_dialog_message),
                    dialogCancelListener
				);
	
			new Handler().postDelayed(new Runnable()
            {
                public void run()
				{
                    EditText edt_message = (EditText) dialog.findViewById(R.id.edt_message);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(edt_message, 0);
                }
            }, 200);
		}
	}
	
	/** Sends the message to the server **/
	protected void sendMessage(Message message)
	{
		com.dalnolia.android.Log.d(TAG, "sendMessage");

		MessageSendTask messageSendTask = new MessageSendTask(this);
		messageSendTask.setListener(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("CONTENT", message.getContent());
		params.put("GAME_EVENT_CODE", String.valueOf(message.getGameEventCode()));
		params.put("COUPON", GameEngineHelper.getCoupon());
		params.put("GAME_CODE", String.valueOf(message.getGameCode()));
		params.put("FROM_CODE", String.valueOf(message.getFromCode()));
		params.put("MESSAGE_TYPE", String.valueOf(message.getMessageType()));
		if (message.getTeamCode() != null)
			params.put("TEAM_CODE", String.valueOf(message.getTeamCode()));
		if (message.getParentCode() != null)
			params.put("PARENT_CODE", String.valueOf(message.getParentCode()));
		if (message.getPublicMessage() != null)
			params.put("PUBLIC", String.valueOf(message.getPublicMessage()));
		else
			params.put("PUBLIC", String.valueOf(1));

		messageSendTask.execute(params);
	}

	/**
	 * On success, it closes the dialog, unpauses the loop and marks the quiz screen closed. On
	 * failure, it shows text for the response code via Commons, or a generic text when there is no
	 * response. The close listener of that error dialog resets the state.
	 */
	@Override
	public void OnMessageSent(MessageSendResponse response)
	{
		com.dalnolia.android.Log.d(TAG, "OnMessageSent");

		if ((response != null) && ("0".equals(response.getStatus())))
		{
			if (dialog != null) dialog.dismiss();
			dialogTypeShown = NO_DIALOG_SHOWN;
			GameEngineHelper.setClosedQuizScreen(true);
		}
		else
		{
			String info = (response != null) ? 
					Commons.getStatusMessage(GameActivity.this, response.getCode()) : getString(R.string.msg_backend_message_sent_error);

			dialog = CommonDialogs.showMessageDialog(
					GameActivity.this, 
					getString(R.string.msg_title_error), 
					info,
                    sendMessageDialogCancelListener
				);
		}
	}
	
	/**
	 * Sets the general state without checking the current one, replacing whatever dialog the field
	 * held. The soft keyboard is requested 200 ms later.
	 */
	private void showSendMessageDialog()
	{
		dialogTypeShown = GENERAL_DIALOG_SHOWN;
		dialog = GameDialogs.showSendMessage(
				this, 
				sendMessageDialogAcceptListener, 
				sendMessageDialogCancelListener
			);

		new Handler().postDelayed(new Runnable()
		{
			public void run()
			{
				EditText edt_message = (EditText) dialog.findViewById(R.id.edt_message);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(edt_message, 0);
			}
		}, 200);
	}
	
	/**
	 * Same as the public variant, but the dialog addresses the given team and accepts through the
	 * team listener.
	 */
	private void showSendMessageDialog(Team team)
	{
		dialogTypeShown = GENERAL_DIALOG_SHOWN;
		
		dialog = GameDialogs.showSendMessageToTeam(this, 
				team, 
				sendMessageDialogToTeamAcceptListener,
                sendMessageDialogCancelListener
			);
		
		new Handler().postDelayed(new Runnable() 
		{
			public void run() 
			{
				EditText edt_message = (EditText) dialog.findViewById(R.id.edt_message);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(edt_message, 0);
			}
		}, 200);
	}

	private void showPOIsHelpDialog()
    {
		if (dialogTypeShown == NO_DIALOG_SHOWN)
		{
			dialogTypeShown = GENERAL_DIALOG_SHOWN;		
	        dialog = GameDialogs.showPOIsHelp(GameActivity.this, dialogCancelListener);
		}
    }

	/**
	 * The attempt number is the stored answer count for the quiz plus one, so two earlier attempts
	 * give attempt 3. getQuizAnswerControl is expected to hold an entry for the quiz code.
	 */
	private void showQuizDialog(Quiz quiz)
    {
        showQuizFragment(quiz, GameEngineHelper.isQuizAlreadyOwned(quiz.getCode()), GameEngineHelper.getQuizAnswerControl().get(quiz.getCode()) + 1);
    }

    /**
     * A challenge quiz always opens as a first attempt on a quiz not already owned.
     */
    private void showChallengeQuizDialog(Quiz quiz)
    {
        showQuizFragment(quiz, false, 1);
    }

	/**
	 * Marks the quiz screen open, which holds back the game-completed dialog, and sets the quiz
	 * state. A previous fragment with the same tag is removed in the same transaction before the
	 * new one is shown.
	 */
	private void showQuizFragment(Quiz quiz,
                                  boolean quizAlreadyOwned,
                                  int attempt)
	{
		GameEngineHelper.setClosedQuizScreen(false);

        dialogTypeShown = QUIZ_DIALOG_SHOWN;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag(QuizDialog.DIALOG_QUIZ);
		if (prev != null)
			ft.remove(prev);
		ft.addToBackStack(null);

		quizFragmentDialog = QuizDialog.newInstance(quiz, quizAlreadyOwned, attempt);
		quizFragmentDialog.show(ft, QuizDialog.DIALOG_QUIZ);
	}

    /**
     * Leaves dialogTypeShown as the correct-answer dialog set it, so the loop stays paused through
     * the challenge.
     */
    private void showChallengeDialog()
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(ChallengeDialog.DIALOG_CHALLENGE);
        if (prev != null)
            ft.remove(prev);
        ft.addToBackStack(null);

        challengeFragmentDialog = ChallengeDialog.newInstance();
        challengeFragmentDialog.show(ft, ChallengeDialog.DIALOG_CHALLENGE);
    }

	/**
	 * The dialog parameter shadows the field of the same name, so only the fragment is dismissed.
	 * The quiz progress is updated before the answer is sent. On a correct answer, the score is
	 * stored for the result dialog and the puzzle blinks. The quiz state stays set until the
	 * result dialog replaces it.
	 */
	@Override
	public void onOptionAnsweredClick(DialogFragment dialog, boolean answerOk, GameStatus gameStatus, int score)
	{
		com.dalnolia.android.Log.d(TAG, "Quiz Dialog - onOptionAnsweredClick");
		
		if (dialog != null) dialog.dismiss();
		
		GameEngineHelper.getActualQuizProgress().updateQuiz(answerOk, gameStatus.getAnsweredOnTry());
		answerQuestion(gameStatus);
		if (answerOk)
		{
			GameEngineHelper.setLastQuizScore(score);
			gameArea.blinkPuzzle();
		}
	}

	@Override
	public void onOptionCancelClick(DialogFragment dialog)
	{
		com.dalnolia.android.Log.d(TAG, "Quiz Dialog - onOptionCancelClick");
		
		processQuizDialogCancel(dialog);
	}

	/**
	 * Returns to the free state: no dialog, quiz screen closed, no quiz in progress.
	 */
	private void processQuizDialogCancel(DialogFragment dialog)
    {
        if (dialog != null) dialog.dismiss();

        dialogTypeShown = NO_DIALOG_SHOWN;
        GameEngineHelper.setClosedQuizScreen(true);
        GameEngineHelper.setActualQuizProgress(null);
    }

    @Override
    public void onChallengeAcceptClick(DialogFragment dialog)
    {
        com.dalnolia.android.Log.d(TAG, "Challenge Dialog - onChallengeAcceptClick");

        // The challenge quiz is looked up by the challenge id held in the actual quiz progress, so
        // that progress must still be set.
        GameEngineHelper.getActualQuizProgress().setChallengeAccepted();

        Quiz quiz = GamesService.getActualGame().getQuiz(GameEngineHelper.getActualQuizProgress().getChallengeId());

        if (dialog != null) dialog.dismiss();

        showChallengeQuizDialog(quiz);
    }

    @Override
    public void onChallengeCancelClick(DialogFragment dialog)
    {
        com.dalnolia.android.Log.d(TAG, "Challenge Dialog - onChallengeCancelClick");

        // Marks the challenge cancelled before clearing the progress, then returns to the free
        // state.
        GameEngineHelper.getActualQuizProgress().setChallengeCancelled();

        if (dialog != null) dialog.dismiss();

        dialogTypeShown = NO_DIALOG_SHOWN;
        GameEngineHelper.setActualQuizProgress(null);
        GameEngineHelper.setClosedQuizScreen(true);
    }

    /**
     * Sends only the event, game and team codes; the result arrives in OnGameCompletedCompleted.
     */
    protected void informGameCompleted()
	{
		com.dalnolia.android.Log.d(TAG, "informGameCompleted");

		GameCompletedTask gameCompletedTask = new GameCompletedTask(this);
		gameCompletedTask.setListener(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("GAME_EVENT_CODE", String.valueOf(GameEventsService.get().getCode()));
		params.put("GAME_CODE", String.valueOf(GamesService.getActualGame().getCode()));
		params.put("TEAM_CODE", String.valueOf(TeamsService.getActualTeam().getCode()));
		
		gameCompletedTask.execute(params);
	}
	
	/**
	 * On status "0", it persists the reported flag so the loop stops resending. Any other result
	 * leaves the flag unset for a retry on a later pass. The busy flag is cleared either way.
	 */
	@Override
	public void OnGameCompletedCompleted(GameCompletedResponse response)
	{
		com.dalnolia.android.Log.d(TAG, "OnGameCompletedCompleted");

		if ((response != null) && ("0".equals(response.getStatus())))
		{
			markGameReportedCompleted();
		}
		else
		{
            com.dalnolia.android.Log.e(TAG, "Error at OnGameCompletedCompleted");
		}

		runningHandler = false;
	}

	@Override
	public void OnUpdateCompleted()
	{
		//NO NECESITAMOS NADA, ESTE ES EL CALL-BACK DEL COUNTER
	}

	/**
	 * Reads the persisted flag. A read error returns false, so the loop treats the game as not yet
	 * reported.
	 */
	private boolean checkGameReportedCompleted()
	{
		Settings settings;
		try
		{
			settings = PersistenceManager.getSettings(this);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
			return false;
		}

		return settings.getGameCompletedReported();
	}

	/**
	 * Loads the settings, sets the flag and writes them back; read or write errors are only
	 * printed.
	 */
	private void markGameReportedCompleted()
	{
		try
		{
			Settings settings = PersistenceManager.getSettings(this);
			settings.setGameCompletedReported(true);
			PersistenceManager.setSettings(this, settings);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * No listener is set, so nothing handles the result. The parameters need the actual event,
	 * game and team to be loaded.
	 */
	private void sendErrorLogToBackend(String strippedExceptionMessage)
	{
		LogsTask task = new LogsTask(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("GAME_EVENT_CODE", Integer.toString(GameEventsService.get().getCode()));
		params.put("GAME_CODE", Integer.toString(GamesService.getActualGame().getCode()));
		params.put("TEAM_CODE", Integer.toString(TeamsService.getActualTeam().getCode()));
		params.put("LOG", strippedExceptionMessage);
		task.execute(params);
	}
  
}
