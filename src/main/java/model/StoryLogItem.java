/*
 * Plain holder for one log row, filled once by the constructor and read field by field by
 * StoryLogAdapter. The adapter shows subject, status, date, received over requested views and the
 * cost, and passes supportId to its host on a tap.
 */
package model;

/**
 * One story-view order of the log: views requested and received, its status, the story, the coins
 * it cost, its kind and when it expires.
 */
public class StoryLogItem {
    public String date;
    public int requested;
    public int received;
    public String status;
    public String url;
    public int cost;
    public String subject;
    public String time;
    public String supportId;

    public StoryLogItem(String date, int requested, int received, String status, String url, int cost, String subject,
                        String time, String supportId) {
        this.date = date;
        this.requested = requested;
        this.received = received;
        this.status = status;
        this.url = url;
        this.cost = cost;
        this.subject = subject;
        this.time = time;
        this.supportId = supportId;
    }
}
