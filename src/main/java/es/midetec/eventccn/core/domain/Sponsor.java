/*
 * Serializable data holder for a sponsor: contact details, category id and name, and location
 * fields such as sala_id, map_id, campus and room_placemark. pos holds its display position, while
 * every other value is kept as a string.
 */
package es.midetec.eventccn.core.domain;

public class Sponsor extends BaseDomain {

    private static final long serialVersionUID = 1L;

    public String id;
    public String nombre;
    public String imagen;
    public String descripcion;
    public String descripcion_corta;
    public String web;
    public String telefono;
    public String email;
    public String twitter;
    public String sala_id;
    public String map_id;
    public String campus;
    public String entrada_map;
    public String orden_general;
    public String room_placemark;
    public String cat_id;
    public String cat_nombre;
    public String sala_name;

    public int pos;
}
