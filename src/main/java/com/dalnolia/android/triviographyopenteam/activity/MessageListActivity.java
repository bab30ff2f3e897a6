/*
 * Lists the team's stored messages and lets the team reply to one or send a new one. On creation,
 * messages are read from MessagesService, filtered, updated, marked read and bound to the list.
 * Tapping a row that can be replied to opens a reply dialog, and the send image opens a dialog for
 * a new message. Both dialogs share the `dialog` field, and the reply path also reads
 * `actualMessage`, which the tap sets. Accepting builds a Message, turns it into request
 * parameters and runs MessageSendTask, whose OnMessageSent callback returns to GameActivity on
 * status "0", goes to LoginActivity on "556", and otherwise shows an error dialog.
 */
package com.dalnolia.android.triviographyopenteam.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnolia.android.Log;
import com.dalnolia.android.keyboard.KeyboardUtils;
import com.dalnolia.android.string.StringUtils;
import com.dalnolia.android.triviographyopenteam.R;
import com.dalnolia.android.triviographyopenteam.adapter.MessagesAdapter;
import com.dalnolia.android.triviographyopenteam.common.Commons;
import com.dalnolia.android.triviographyopenteam.dialog.CommonDialogs;
import com.dalnolia.android.triviographyopenteam.dialog.GameDialogs;
import com.dalnolia.android.triviographyopenteam.font.FontUtils;
import com.dalnolia.android.triviographyopenteam.game.GameEngineHelper;
import com.dalnolia.android.triviographyopenteam.model.Message;
import com.dalnolia.android.triviographyopenteam.sao.model.MessageSendResponse;
import com.dalnolia.android.triviographyopenteam.sao.task.MessageSendTask;
import com.dalnolia.android.triviographyopenteam.service.GameEventsService;
import com.dalnolia.android.triviographyopenteam.service.GamesService;
import com.dalnolia.android.triviographyopenteam.service.MessagesService;
import com.dalnolia.android.triviographyopenteam.service.TeamsService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageListActivity extends Activity implements MessageSendTask.MessageSendTaskCallback {

	private static final String TAG = MessageListActivity.class.getCanonicalName();
	
    private ListView lst_messages;
    private ImageButton image_notification_back;
    private ImageView img_send_message;

    private List<Message> messages;
    private Message actualMessage;
    
    private MessagesAdapter dataAdapterMessages;
    
    private Dialog dialog = null;
    
    /**
     * Set only when a reply dialog opens, and cleared by the cancel listener or a successful send.
     * While it is true, list taps return early, so `actualMessage` and `dialog` keep pointing at
     * the open reply.
     */
    private boolean isDialogShown = false;
    
    AdapterView.OnItemClickListener messagesListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			System.out.println("onItemClick on position : " + position);
			
			if (MessageListActivity.this.isDialogShown){
				return;
			}
			
			// Indexes the same list the adapter was built from in showMessages, so the tapped row
			// and the message match as long as `messages` is not reassigned without rebuilding the
			// adapter.
			actualMessage = messages.get(position);
			
			System.out.println("checkMessageCanBeAnswered : " + actualMessage.isCanBeReplyed());
			// Rows whose message can't be replied to do nothing when tapped.
			if (actualMessage.isCanBeReplyed()){
				showAnswerMessage();
			}			
			
		}
	};
    
    View.OnClickListener btnGoBackListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			goBack();
		}
	};

    private View.OnClickListener imageViewSendMessageListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			showSendMessageDialog();
		}
	};

	/**
	 * Builds the reply to `actualMessage`, and its type picks the content and the reply type.
	 * USER_ANSWER_QUIZ becomes USER_CONGRATS and USER stays USER; both take their text from the
	 * edit field. Any other type sends the dialog's fixed text as USER_OWNER_THANKS.
	 */
	private View.OnClickListener sendMessageDialogAcceptListener = new View.OnClickListener() {
	    	  
				public void onClick(View v) {

					Message message = new Message();
					
					if (actualMessage.getMessageType() == Message.MESSAGE_TYPE_USER_ANSWER_QUIZ || actualMessage.getMessageType() == Message.MESSAGE_TYPE_USER){
						
						EditText edtMessage = (EditText)dialog.findViewById(R.id.edt_message);						
						
						// On empty input an error is shown on the field and the method returns
						// with the dialog still open, so the user can type and accept again.
						if(StringUtils.isEmpty(edtMessage.getText().toString())){
							final String errorMessage = getString(R.string.msg_send_message_error_content); 	
							CommonDialogs.showMessageError(MessageListActivity.this, edtMessage, errorMessage);
							return;
						}	

						message.setContent(edtMessage.getText().toString());
						
						if (actualMessage.getMessageType() == Message.MESSAGE_TYPE_USER_ANSWER_QUIZ){
							message.setMessageType(Message.MESSAGE_TYPE_USER_CONGRATS);
						}
						else{
							message.setMessageType(Message.MESSAGE_TYPE_USER);
						}
					}
					else{
						
						TextView txtMessage = (TextView)dialog.findViewById(R.id.txt_message);						
						message.setContent(txtMessage.getText().toString());
						message.setMessageType(Message.MESSAGE_TYPE_USER_OWNER_THANKS);
					}
					
					message.setGameEventCode(GameEventsService.get().getCode());
				    message.setGameCode(GamesService.getActualGame().getCode());
				    message.setFromCode(TeamsService.getActualTeam().getCode());
					  
				    // The reply is addressed to the sender of the tapped message and linked to
				    // that message as its parent.
				    message.setTeamCode(actualMessage.getFromCode());
				    message.setParentCode(actualMessage.getCode());
				    
					// Only replies to USER messages are private (0); congratulations and thanks
					// are sent as public (1).
					if (actualMessage.getMessageType() == Message.MESSAGE_TYPE_USER){
						message.setPublicMessage(0);
					}
					else{
						message.setPublicMessage(1);
					}
					
					// The dialog is closed before the send starts. If the send fails,
					// OnMessageSent opens a separate error dialog.
					dialog.dismiss();
					
					sendMessage(message);
					dialog.dismiss();
		        }
	};

	/**
	 * Sends a new message that isn't tied to an earlier one. It carries no team or parent code, so
	 * sendMessage leaves those parameters out. It is always of type USER and private (0).
	 */
	private View.OnClickListener sendOpenMessageDialogAcceptListener = new View.OnClickListener() {
  	  
		public void onClick(View v) {
			Message message = new Message();
							
				message.setGameEventCode(GameEventsService.get().getCode());
			    message.setGameCode(GamesService.getActualGame().getCode());
			    message.setFromCode(TeamsService.getActualTeam().getCode());
				  
			    message.setMessageType(Message.MESSAGE_TYPE_USER);
			    message.setPublicMessage(0);
			    
			    EditText edtMessage = (EditText)dialog.findViewById(R.id.edt_message);						
				message.setContent(edtMessage.getText().toString());

				dialog.dismiss();
			    
				sendMessage(message);
				dialog.dismiss();
        }
	};
    
    /**
     * Serves both send dialogs and the error dialog from OnMessageSent. It closes whichever dialog
     * `dialog` holds, re-enables list taps and hides the soft keyboard.
     */
    private View.OnClickListener sendMessageDialogCancelListener = new View.OnClickListener() {           
		public void onClick(View v) {
			dialog.dismiss();	
			isDialogShown = false;
			KeyboardUtils.hideSoftKeyboard(MessageListActivity.this);			
		}
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(savedInstanceState);
    }
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}	
   
	@Override
	public void onBackPressed() {
		goBack();
	}
	
	/**
	 * Returns true for every item, so every selection counts as handled; only the home item acts,
	 * by going back.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		
		final int id = item.getItemId();
		
		switch (id) {
			case android.R.id.home:
				goBack();
				break;
		}
	
		return true;		
	}	
	
	/**
	 * The content view must be set before the findViewById calls, and the list view must be found
	 * before loadMessagesFromStore binds the adapter to it. Fonts come last: regular over the
	 * whole layout, then extra bold on the headline.
	 */
	private void init(Bundle savedInstanceState) {		
		
		getParametersFromIntent();
		
		setContentView(R.layout.message_list_layout);
		
		image_notification_back = (ImageButton)findViewById(R.id.image_notification_back);
		image_notification_back.setOnClickListener(btnGoBackListener);
		
        lst_messages = (ListView)findViewById(R.id.lst_messages);
        lst_messages.setOnItemClickListener(messagesListener);
        
        img_send_message = (ImageView)findViewById(R.id.img_send_message);
        img_send_message.setOnClickListener(imageViewSendMessageListener);
		
        loadMessagesFromStore();
        
		FontUtils font = new FontUtils(getBaseContext(), "fonts/OpenSans-Regular.ttf");		
        ViewGroup rootView = (ViewGroup) ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        font.updateFonts(rootView);
        
		FontUtils fontExtraBold = new FontUtils(getBaseContext(), "fonts/OpenSans-ExtraBold.ttf");
        TextView txtMessages = (TextView)findViewById(R.id.txtHeadline);
        fontExtraBold.updateFonts(txtMessages);
	}
	
	private void getParametersFromIntent() {
		
	}
							
	/**
	 * Opens the dialog for a new message and, 200 ms later, asks the input method to show the
	 * keyboard for its edit field. The Runnable reads `dialog` when it runs, not when it is
	 * posted.
	 */
	private void showSendMessageDialog() {
		dialog = GameDialogs.showSendMessage(MessageListActivity.this, sendOpenMessageDialogAcceptListener, sendMessageDialogCancelListener);
		
		Handler handler = new Handler();
		
		// Open the soft keyboard for the message field
		handler.postDelayed(new Runnable() {			
			@Override
			public void run() {
  				EditText edtMessage = (EditText)dialog.findViewById(R.id.edt_message);
                
                InputMethodManager imm = (InputMethodManager)getSystemService(
                      Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edtMessage, 0);
			}
		}, 200);
	}	
	
	private void showAnswerMessage() {
		
		isDialogShown = true;
		
		// USER_ANSWER_QUIZ and USER messages get an editable dialog with the same delayed keyboard
		// request as showSendMessageDialog. Any other repliable type gets a fixed thanks text,
		// which the accept listener reads back from the dialog's txt_message view.
		if (actualMessage.getMessageType() == Message.MESSAGE_TYPE_USER_ANSWER_QUIZ || actualMessage.getMessageType() == Message.MESSAGE_TYPE_USER){
			dialog = GameDialogs.showSendMessage(MessageListActivity.this, sendMessageDialogAcceptListener, sendMessageDialogCancelListener);
			
			Handler handler = new Handler();
			
			// Open the soft keyboard for the message field
			handler.postDelayed(new Runnable() {			
				@Override
				public void run() {
	  				EditText edtMessage = (EditText)dialog.findViewById(R.id.edt_message);
	                
	                InputMethodManager imm = (InputMethodManager)getSystemService(
	                      Context.INPUT_METHOD_SERVICE);
	                imm.showSoftInput(edtMessage, 0);
				}
			}, 200);			
		}
		else{
			dialog = GameDialogs.showSendFixedMessage(MessageListActivity.this, getString(R.string.message_thanks), sendMessageDialogAcceptListener, sendMessageDialogCancelListener);
		}
	}	

	/**
	 * Copies the message into string parameters for MessageSendTask, and the result arrives in
	 * OnMessageSent because this activity is the task's listener. COUPON comes from
	 * GameEngineHelper, not from the message. TEAM_CODE and PARENT_CODE are added only when set.
	 * PUBLIC falls back to "1" when unset, so a reply to a USER message sends "0" and a message
	 * with no flag sends "1".
	 */
	protected void sendMessage(Message message) {

		Log.d(TAG, "sendMessage");
		
		MessageSendTask task = new MessageSendTask(this);
        task.setListener(this);
        Map<String, String> params = new HashMap<String, String>();
        
        params.put("CONTENT", message.getContent()); 
        params.put("GAME_EVENT_CODE", String.valueOf(message.getGameEventCode())); 
        params.put("COUPON", GameEngineHelper.getCoupon()); 
        params.put("GAME_CODE", String.valueOf(message.getGameCode())); 
        params.put("FROM_CODE", String.valueOf(message.getFromCode())); 
        params.put("MESSAGE_TYPE", String.valueOf(message.getMessageType())); 
        
        if (message.getTeamCode() != null){
        	params.put("TEAM_CODE", String.valueOf(message.getTeamCode())); 
        }
        
        if (message.getParentCode() != null){
        	params.put("PARENT_CODE", String.valueOf(message.getParentCode())); 
        }
        
        if (message.getPublicMessage() != null){
        	params.put("PUBLIC", String.valueOf(message.getPublicMessage()));
        }
        else{
        	params.put("PUBLIC", String.valueOf(1));
        }
        
        task.execute(params);
        
	}

	/**
	 * Status "0" means sent: the dialog is closed and the screen returns to GameActivity. A null
	 * response or any status other than "0" and "556" shows an error dialog whose button runs the
	 * cancel listener. Its text comes from Commons for the response code, or is a generic
	 * send-error string when there is no response.
	 */
	public void OnMessageSent(MessageSendResponse oMessageSendResponse) {
		
		Log.d(TAG, "OnMessageSent");
		
		if (oMessageSendResponse != null && "0".equals(oMessageSendResponse.getStatus())) {
			dialog.dismiss();				
			isDialogShown = false;
			goBack();
		} 
		else if (oMessageSendResponse != null && oMessageSendResponse.getStatus().equals("556")){
			Log.e(TAG, "Game was disabled at the backend");
			switchToLoginActivity();
		}
		else {
			
			String message = null;
			
	  		if (oMessageSendResponse != null) {
	  			message = Commons.getStatusMessage(this, oMessageSendResponse.getCode());
	  		} else {
	  			message = getString(R.string.msg_backend_message_sent_error);
	  		}
      		dialog = CommonDialogs.showMessageDialog(this, getString(R.string.msg_title_error), message, sendMessageDialogCancelListener);
		}		
	}	
	
	private void showMessages() {
		
		dataAdapterMessages = new MessagesAdapter(this,
	                R.layout.message_list_in_row, 
	                R.layout.message_list_in_user_row, 
	                R.layout.message_list_out_row, 
	                messages);
	
		lst_messages.setAdapter(dataAdapterMessages);		
	}	
	
    /**
     * The back button, system back and the home item all land here. The game screen is started
     * explicitly and this activity finished, with a left-to-right transition.
     */
    private void goBack() {		
		 Intent intent = new Intent(this, GameActivity.class);
		 startActivity(intent);
		 overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
		 finish();     	
    }   
    
    /**
     * Reads every stored message, removes control messages, refreshes the rest through updateData
     * and marks that same list read before it is bound to the view.
     */
    private void loadMessagesFromStore() {			
		
    	Log.d(TAG, "loadMessagesFromStore");
    	
    	messages = MessagesService.getAll();
    	messages = MessagesService.filterControlMessages(messages);
    	
    	messages = MessagesService.updateData(messages);
    	  
    	MessagesService.markAsReaded(messages);
		
    	showMessages();
    } 
    
    /**
     * Opens LoginActivity with the int extra LOGIN_SHOW_MESSAGE set to the disabled-game status
     * 556, then finishes this activity.
     */
    private void switchToLoginActivity() {
		
		Intent intent = new Intent(MessageListActivity.this, LoginActivity.class);
		Bundle b = new Bundle();
		b.putInt("LOGIN_SHOW_MESSAGE", 556);
		intent.putExtras(b);
		
		startActivity(intent);
		overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
		finish();
	}    
}
