/*
 * Data holder for a question with its answer, title, and the id and name of its sala.
 */
package es.midetec.eventccn.core.domain;

public class Question extends BaseDomain {

    public String sala_id;
    public String sala_nombre;
    public String question_id;
    public String question_answer;
    public String titulo;
    public String pregunta;

}
