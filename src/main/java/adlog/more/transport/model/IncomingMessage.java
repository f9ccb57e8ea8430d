/*
 * Holds one received message: local database id, message id, creation time as text, sender,
 * subject and body. Every field is set once in the constructor and read through getters, with no
 * setters.
 */
package adlog.more.transport.model;

public class IncomingMessage {

	private long   dbid;
	private String messageid;	
	private String createdtt;
	private String fromuser;  
	private String subject;   
	private String messagetext;   

	/**
	 * Values are stored exactly as passed, with no checks, so any of the strings may be null.
	 */
	public IncomingMessage(long aDBId, String aMessageId, String aCreated, String aFromUser, String aSubject, String aMessageText) {
		
		this.dbid = aDBId;
		this.messageid = aMessageId;
		this.createdtt = aCreated;
		this.fromuser  = aFromUser;
		this.subject   = aSubject;
		this.messagetext   = aMessageText;
		
	}

	public long getDBId() { return this.dbid; }

	public String getMessageId() { return this.messageid; }
	
	public String getCreateDTT() { return this.createdtt; }
	
	public String getFromUser() { return this.fromuser; }
	
	public String getSubject() { return this.subject; }
	
	public String getMessageText() { return this.messagetext; }

}
