/*
 * Declares no fields or methods beyond its serialization version id.
 */
package es.ua.iua.android.model.domain;

import java.io.Serializable;

public class WebMailDomain implements Serializable
{
	private static final long serialVersionUID = -7411768461733591971L;
}
