package cn.taldeno.core.bean;

/**
 * A push notification as the app receives it; NotificationDataRec is its stored row.
 */
public class NotificationData {

	private String id;
	private String title;
	private String message;
	private String uri;

	public NotificationData(String id, String title, String message, String uri) {
		this.id = id;
		this.title = title;
		this.message = message;
		this.uri = uri;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getUri() {
		return uri;
	}
}
