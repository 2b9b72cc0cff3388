/*
 * Serializable data holder for a banner's name, image reference and display position.
 */
package es.midetec.eventccn.core.domain;

public class Banner extends BaseDomain {

    private static final long serialVersionUID = -6831880402158506204L;

    public String id;
    public String nombre;
    public String imagen;
    public int pos;

}
