/*
 * Value object for one privacy clause. The constructor fixes the name, the url and the text around
 * the name, and getText builds the displayed sentence from them unless setText gave an explicit
 * text.
 */
package cn.jiguang.verifysdk.api;

/**
 * One privacy clause. Its text is beforeName + name + afterName unless set; only the name part
 * opens the url.
 */
public class PrivacyBean {
    private String name;
    private String url;
    private String beforeName;
    private String afterName;
    private String text;

    public PrivacyBean(String name, String url, String beforeName, String afterName) {
        this.name = name;
        this.url = url;
        this.beforeName = beforeName;
        this.afterName = afterName;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getBeforeName() {
        return beforeName;
    }

    public String getAfterName() {
        return afterName;
    }

    public String getText() {
        if (text != null) {
            return text;
        }
        // Null parts around the name become empty strings, while a null name is concatenated as
        // "null". For example, before "Read ", name "Terms" and after null give "Read Terms".
        return (beforeName == null ? "" : beforeName) + name + (afterName == null ? "" : afterName);
    }

    /**
     * Setting null brings back the built text.
     */
    public void setText(String text) {
        this.text = text;
    }
}
