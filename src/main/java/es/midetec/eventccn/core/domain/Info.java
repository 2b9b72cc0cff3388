/*
 * Serializable data holder for venue details: several description texts, address, image, phone and
 * a map position. The coordinates are held as strings, so callers parse them before use.
 */
package es.midetec.eventccn.core.domain;

public class Info extends BaseDomain {

    private static final long serialVersionUID = -6831880402158506204L;

    public String id;
    public String titulo;
    public String descripcion;
    public String descripcion_horarios;
    public String descripcion_tarifas;
    public String direccion;
    public String ciudad_cp;
    public String imagen;
    public String google_maps_latitud;
    public String google_maps_longitud;
    public String tlf;
    public int pos;

}
