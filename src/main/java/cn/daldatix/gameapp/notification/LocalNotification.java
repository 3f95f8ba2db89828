package cn.daldatix.gameapp.notification;

/** A notification to show the given number of seconds from now. */
public class LocalNotification {
    private final String title;
    private final String content;
    private final int second;

    public LocalNotification(String title, String content, int second) {
        this.title = title;
        this.content = content;
        this.second = second;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getSecond() {
        return second;
    }
}
