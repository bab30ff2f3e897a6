package com.dalnolia.android.triviographyopenteam.service;

import android.content.Context;

import com.dalnolia.android.triviographyopenteam.common.AppData;
import com.dalnolia.android.triviographyopenteam.model.Message;
import com.dalnolia.android.triviographyopenteam.model.Team;
import com.dalnolia.android.triviographyopenteam.sao.MessagesSao;
import com.dalnolia.android.triviographyopenteam.sao.model.MessageSendRequest;
import com.dalnolia.android.triviographyopenteam.sao.model.MessageSendResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps the message list in AppData and sets per-message flags (own, can be replied, picture)
 * relative to the actual team.
 */
public class MessagesService {

	public static void clearAll() {		
		AppData.getInstance().setMessages(new ArrayList<Message>());		
	}
	
	public static List<Message> getAll() {
		return AppData.getInstance().getMessages();
	}
	
	/**
	 * 
	 * @param messages
	 * @return int. 0: no notification
	 * > 0 notifications number
	 */
	public static int store(List<Message> messages){
		// A null batch is treated as empty, so only the unread counter is recomputed.
		if(messages == null){
			messages = new ArrayList<Message>();
		}
		
		List<Message> messagesInList = AppData.getInstance().getMessages();
		if (messagesInList == null) {
			messagesInList = new ArrayList<Message>();			
		}
		// updateData runs before merging, so new messages enter the cache with their flags already
		// set. It needs an actual team.
		updateData(messages);
		for(Message message : messages){
			// Messages are matched by code. A cached message is never replaced, so the cached copy
			// keeps its read flag.
			if(!existsInList(messagesInList, message)){
				AppData.getInstance().getMessages().add(message);
			}
		}
		
		// Returns the absolute change in unread count, counted over this batch only. For example,
		// 3 before and 5 now gives 2, and 5 before and 2 now gives 3.
		int prevNotifications = AppData.getInstance().getMessagesCount();
		int actualNotifications = countNotReadedMessages(messages);
		int nrNotifications = actualNotifications - prevNotifications;
		nrNotifications = nrNotifications < 0 ? -nrNotifications : nrNotifications;
		AppData.getInstance().setMessagesCount(actualNotifications);
		
		return nrNotifications;
	}
	
	private static boolean existsInList(List<Message> messages, Message message){
		for(Message messageInList : messages){
			if(messageInList.getCode() == message.getCode()){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Requires an actual team, because its code is read for every message. Flags are set on the
	 * given messages, which are also re-sorted in place; a new threaded list is returned.
	 */
	public static List<Message> updateData(List<Message> messages) {		
		
		Team actualTeam = TeamsService.getActualTeam();

		//Recorremos los mensajes para guardar el flag de own o no y si se puede contestar
		for (Message message : messages) {
			//Si el mensaje es de usuario y el equipo es el actual...
			if(message.getMessageType() == Message.MESSAGE_TYPE_USER && message.getFromCode().intValue() == actualTeam.getCode().intValue()){
				message.setOwn(true);
			} else if(message.getMessageType() == Message.MESSAGE_TYPE_USER_ANSWER_QUIZ && message.getFromCode().intValue() == actualTeam.getCode().intValue()){
				message.setOwn(true);
			} else if(message.getMessageType() == Message.MESSAGE_TYPE_USER_CONGRATS && message.getFromCode().intValue() == actualTeam.getCode().intValue()){
				message.setOwn(true);
			} else if(message.getMessageType() == Message.MESSAGE_TYPE_USER_OWNER_THANKS && message.getFromCode().intValue() == actualTeam.getCode().intValue()){
				message.setOwn(true);	
			} else{				
				message.setOwn(false);
			}
			
			//Tenemos que recorrer los mensajes para ver si puede ser contestado
			
			if(checkMessageCanBeReplyed(messages, message, actualTeam.getCode())){
				message.setCanBeReplyed(true);
			} else{				
				message.setCanBeReplyed(false);
			}
			
			// Para que puedas poner un avatar cuando pieras un mensaje de otro usuario
			if(message.getFromCode() != null){
				// A sender that is not in the cached team list leaves the picture unchanged.
				Team team = TeamsService.get(message.getFromCode().intValue());				
				if(team != null){
					message.setPicture(team.getPicture());
				} 
			}
		}
		
		//Ordenamos y devolvemos
		return sort(messages);
	}
	
	/**
	 * Ordena los mensajes. Inicialmente por fecha descendente y luego colocando las contestaciones a los mensajes padre
	 * justo a continuacion de estos.
	 * @param messages
	 * @return
	 */
	private static List<Message> sort(List<Message> messages) {
		// Both lists are ordered newest first, then each reply goes right after its parent.
		// Parents P1 (10:05) and P2 (10:00), with replies R1 (10:03) and R2 (10:07) to P1, give
		// P1, R1, R2, P2. Replies end up oldest first because each one is inserted directly after
		// the parent.
		List<Message> copyList = new ArrayList<Message>(messages);

		Collections.sort(messages, new Comparator<Message>() {
		    public int compare(Message left, Message right) {
		        return right.getDate().compareTo(left.getDate());
		    }
		});
		Collections.sort(copyList, new Comparator<Message>() {
		    public int compare(Message left, Message right) {
		        return right.getDate().compareTo(left.getDate());
		    }
		});
		
		List<Message> finalMessages = new ArrayList<Message>();
		//Recuperamos los padres de la lista original
		for(Message m : messages){
			if(m.getParentCode() == null){
				finalMessages.add(m);
			}
		}
		//Recuperamos los no padres de la lista de copia
		List<Message> replies = new ArrayList<Message>();
		for(Message m : copyList){
			if(m.getParentCode() != null){
				replies.add(m);
			}
		}
		
		//Vamos insertando en orden
		messages = new ArrayList<Message>(finalMessages);
		// A reply whose parent is not already in the result list is dropped.
		for(Message m : replies){
			int idx = findParent(messages, m.getParentCode());
			if(idx >= 0){
				messages.add(idx + 1, m);
			}
		}

		return messages;
	}
	
	/**
	 * Devuelve el idx del mensaje con el codigo pasado.
	 * @param messages
	 * @param parentCode
	 * @return
	 */
	private static int findParent(List<Message> messages, int parentCode){
		
		int i = 0;
		for(Message m : messages){
			if(m.getCode() == parentCode){
				return i;
			}
			
			i++;
		}
		
		return -1;
	}
	
	/**
	 * Determina si para un mensaje concreto se puede mostrar el boton de contestar teniendo en cuenta
	 * todas las reglas existentes.
	 * @param checked
	 * @param actualTeamCode
	 * @return
	 */
	public static boolean checkMessageCanBeReplyed(List<Message> messages, Message checked, int actualTeamCode){
		boolean ok = true;
		
		if(checked.getMessageType() == Message.MESSAGE_TYPE_USER_ANSWER_QUIZ && checked.getFromCode() != actualTeamCode){
			//Si se mando desde otro equipo y no se ha contestado se puede contestar
			if(!checkAlreadyAnswered(messages, checked, actualTeamCode)){
				System.out.println("Message sent for other User when Answer a Quiz and not answered for the actual user");
				ok = true;
			} else{
				ok = false;
			}
		} else if(checked.getMessageType() == Message.MESSAGE_TYPE_SYSTEM_OWNER_CONGRATS && checked.getTeamCode() == actualTeamCode){
			//En el caso de ser el mensaje de psoeedor de quiz y se mando al equipo actual se comprueba si ya ha sido contestado
			if(!checkAlreadyAnswered(messages, checked, actualTeamCode)){
				System.out.println("Message sent for System when other user answered an owned quiz");
				ok = true;
			} else{
				ok = false;
			}
		} else if(checked.getMessageType() == Message.MESSAGE_TYPE_USER && Integer.valueOf(actualTeamCode).equals(checked.getTeamCode())){
			//En el caso de que un equipo cualquiera haya mandado un mensaje al equipo actual se comprueba si se ha contestado
			if(!checkAlreadyAnswered(messages, checked, actualTeamCode) && checked.getParentCode() == null){
				System.out.println("Message sent for another user");
				ok = true;
			} else{
				ok = false;
			}
		} else{
			ok = false;
		}
		
		return ok;
	}

	
	/**
	 * Devuelve true si el equipo actual ya ha contestado el mensaje.
	 * @param checked
	 * @param actualTeamCode
	 * @return
	 */
	private static boolean checkAlreadyAnswered(List<Message> messages, Message checked, int actualTeamCode){
		boolean ok = false;
		
		for(Message message : messages){
			//Cuando el padre es el mensaje chequeado y contestado por el equipo actual
			if(message.getParentCode() != null && message.getParentCode() == checked.getCode() && message.getFromCode() == actualTeamCode){
				ok = true;
				break;
			} else{
				ok = false;
			}
		}
		
		return ok;
	}

	
	/**
	 * Envia el mensaje pasado.
	 * @param context
	 * @param messageSendRequest
	 * @return
	 */
	public static MessageSendResponse send(Context context, MessageSendRequest messageSendRequest) throws UnsupportedEncodingException, Exception{
		return MessagesSao.send(context, messageSendRequest);
	}

	
	/**
	 * Cuenta los mensajes de la lista no enviados por el equipo actual, sin los de control.
	 * @return
	 */
	public static int count(List<Message> messages){
		return count(messages, TeamsService.getActualTeam());
	}
	
	/**
	 * Cuenta los mensajes de la lista no enviados por el equipo pasado por parametro, sin los de control.
	 * @param messages
	 * @param team
	 * @return
	 */
	public static int count(List<Message> messages, Team team){
		int nr = 0;
		
		if(team == null || messages == null){
			return nr;
		}
		
		if(messages == null){
			return nr;
		}
		
		for(Message message : messages){
			if((message.getFromCode() == null || message.getFromCode().intValue() != team.getCode().intValue()) && 
					message.getMessageType() != Message.MESSAGE_TYPE_SYSTEM_OWNER_FIRST_TO_ANSWER && 
					message.getMessageType() != Message.MESSAGE_TYPE_SYSTEM_OWNER_CONGRATS){
				nr++;
			}
		}
		
		return nr;
	}

	
	/**
	 * Filtra los mensajes para quitarle los mensajes de contros especiales de los que no se deben mostrar
	 * al usuario.
	 * @param messages
	 * @return
	 */
	public static List<Message> filterControlMessages(List<Message> messages) {
		// Builds a new list without the two control types and leaves the input unchanged.
		List<Message> result = new ArrayList<Message>();
		for(Message message : messages){
			if(message.getMessageType() != Message.MESSAGE_TYPE_SYSTEM_OWNER_FIRST_TO_ANSWER &&
					message.getMessageType() != Message.MESSAGE_TYPE_SYSTEM_OWNER_CONGRATS){
				result.add(message);
			}
		}

		return result;
	}
	
	/**
	 * Marca un mensaje como leido.
	 * @param message
	 */
	public static void markAsReaded(Message message){
		// The message is looked up in the cached list by code, so the flag is set on the cached
		// copy even if the caller holds another instance. Unknown codes are ignored.
		int i = findIdx(message.getCode());
		if(i > -1){
			AppData.getInstance().getMessages().get(i).setReaded(1);
		}
	}
	
	/**
	 * Marca un listado completo como leido.
	 * @param messages
	 */
	public static void markAsReaded(List<Message> messages){
		for(Message message : messages){
			markAsReaded(message);
		}
	}
	
	/**
	 * Devuelve el idx del mensaje pasado.
	 * @param code
	 * @return
	 */
	private static int findIdx(int code){
		// Starts at -1 and is incremented before each test, so the first element is index 0.
		int i = -1;
		for(Message message : AppData.getInstance().getMessages()){
			i++;
			if(message.getCode() == code){
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Se determinan los mensajes de notificacion que no se han leido.
	 * Para eso nos fijamos en los que no tienen la propiedad de leido.
	 * Se quitan de notificacion los mensajes enviados por mi equipo.
	 * @return
	 */
	public static int countNotReadedMessages(){
		return countNotReadedMessages(getAll());
	}
	
	/**
	 * Messages that are already read, sent by the actual team, or of a control type are not
	 * counted. With no actual team or no list the count is 0.
	 */
	public static int countNotReadedMessages(List<Message> messages){
		int nrMessages = 0;
		Team actualTeam = TeamsService.getActualTeam();
		if(actualTeam == null){
			return nrMessages;
		}
		
		if(messages == null){
			return nrMessages;
		}
		
		//Quitamos los mensajes de control especiales (first to answer, owner congrats)
		for(Message message : messages){
			if((message.getFromCode() != null && 
					message.getFromCode().intValue() == actualTeam.getCode().intValue()) || 
					message.getReaded() != 0 || 
					message.getMessageType() == Message.MESSAGE_TYPE_SYSTEM_OWNER_FIRST_TO_ANSWER ||
					message.getMessageType() == Message.MESSAGE_TYPE_SYSTEM_OWNER_CONGRATS){				
				//No se notifican los mensajes mandados por mi, los ya leidos ni los de control
				continue;
			}
			
			nrMessages ++;
		}		
		
		return nrMessages;
	}

	/**
	 * Devuelve todos los mensajes que afectan al equipo actual.
	 * Es decir, los que han enviado el y los del sistema aparte de quitar los de control
	 */
	public static List<Message> getMessages(){
		// Control and private messages are removed before updateData, so reply flags use only what
		// the user will see. Then every shown message is marked read in the cache.
		List<Message> filterMessages = filterPrivateMessages(filterControlMessages(getAll()));
		List<Message> result = updateData(filterMessages);
		//Cuando se cargan los mensajes, este metodo los marca como leidos
		markAsReaded(result);
		
		return result;
	}
	
	/**
	 * Filtra todos los mensajes privados, es decir, los que no son publicos y no los ha dirigido nadie a mi tampoco.
	 * @param messages
	 * @return
	 */
	private static List<Message> filterPrivateMessages(List<Message> messages) {
		List<Message> finalMessages = new ArrayList<Message>();
		Team actualTeam = TeamsService.getActualTeam();
		
		if(actualTeam == null){
			return finalMessages;
		}
		
		if(messages == null){
			return finalMessages;
		}
		
		for(Message message : messages){
			if(message.getGameEventCode() == null){
				finalMessages.add(message);
				continue;
			}
			
			//Se considera "public" si no tiene valor o es "1".
			if(message.getPublicMessage() == null || message.getPublicMessage().intValue() == 1){				
				finalMessages.add(message);
			} else {
				if (message.getFromCode() != null && message.getFromCode().intValue() == actualTeam.getCode().intValue()) {
					//Si yo lo mande lo muestro
					finalMessages.add(message);
				} else if(message.getTeamCode() != null && message.getTeamCode().intValue() == actualTeam.getCode().intValue()){
					//Si lo mandaron a mi tambien
					finalMessages.add(message);
				}
			}
		}
		
		return finalMessages;
	}
	
	/**
	 * Devuelve true si el mensaje es público, si se mando para mi o yo lo mande.
	 * @param actualTeam
	 * @param message
	 * @return
	 */
	private static boolean isUserMessage(Team actualTeam, Message message) {
		
		if(message.getGameEventCode() == null){
			return true;
		}
		
		//Se considera "public" si no tiene valor o es "1".
		if(message.getPublicMessage() == null || message.getPublicMessage().intValue() == 1){				
			return true;
		} else {
			if (message.getFromCode() != null && message.getFromCode().intValue() == actualTeam.getCode().intValue()) {
				//Si yo lo mande lo muestro
				return true;
			} else if(message.getTeamCode() != null && message.getTeamCode().intValue() == actualTeam.getCode().intValue()){
				//Si lo mandaron a mi tambien
				return true;
			} else{
				return false;
			}
		}
	}
}
