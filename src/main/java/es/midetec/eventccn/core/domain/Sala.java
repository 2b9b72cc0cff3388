/*
 * Data holder for a sala: its id and display name.
 */
package es.midetec.eventccn.core.domain;

public class Sala extends BaseDomain {

    public String id;
    public String sala_nombre;

}
