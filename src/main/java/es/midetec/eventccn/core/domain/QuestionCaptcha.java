/*
 * Data holder pairing a captcha question text with its id.
 */
package es.midetec.eventccn.core.domain;

public class QuestionCaptcha extends BaseDomain {

    public String id;
    public String question;

}
