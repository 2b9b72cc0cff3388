/*
 * Plain data holder pairing a pregunta text with its respuesta, plus id and title.
 */
package es.midetec.eventccn.core.domain;

public class Answer extends BaseDomain {

    public String id;
    public String pregunta;
    public String respuesta;
    public String titulo;
}
