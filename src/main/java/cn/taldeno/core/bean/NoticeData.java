package cn.taldeno.core.bean;

/**
 * A notice as the app receives it; NoticeDataRec is its stored row.
 */
public class NoticeData {

	private String id;
	private String title;
	private String message;
	private String uri;

	public NoticeData(String id, String title, String message, String uri) {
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
