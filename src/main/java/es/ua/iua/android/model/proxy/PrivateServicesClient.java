package es.ua.iua.android.model.proxy;

import es.ua.iua.android.model.domain.HorarioTutoriaDomain;
import es.ua.iua.android.model.proxy.params.WSParamLanguage;
import es.ua.iua.android.model.proxy.parser.HorarioTutoriaParser;

import java.util.List;

/**
 * Clase que implementa el cliente SOAP para acceder a los web services
 * privados. Estos web services se consumen con unas credenciales fijas de la
 * aplicación.
 * 
 */
public class PrivateServicesClient extends WebClient {

    /**
     * Both the SOAPAction header and the namespace of the method element in the body are built
     * from this value, so a change here affects both at once.
     */
    private static final String NAMESPACE_WS_PRIVADOS = "http://UASI/WSS.wsdl";
    private static final String URL_WS_PRIVADOS       = "https://services.campus.example/servicioweb/privados.asmx";
    private static final String COD_USUARIO           = "YOUR_COD_USUARIO";
    private static final String CLAVE                 = "YOUR_CLAVE";

    /**
     * Obtiene la URL en la que está el web service privado
     * 
     * @return url
     */
    public static String getUrlWsPrivados() {
        return URL_WS_PRIVADOS;
    }

    /**
     * Obtiene el namespace del web service privado
     * 
     * @return namespace
     */
    public static String getNamespaceWsPrivados() {
        return NAMESPACE_WS_PRIVADOS;
    }

    /**
     * Obtiene el código de usuario que se emplea en la llamada
     * 
     * @return codusuario
     */
    public static String getCodUsuario() {
        return COD_USUARIO;
    }

    /**
     * Obtiene la clave que se emplea en la llamada
     * 
     * @return clave
     */
    public static String getClave() {
        return CLAVE;
    }

    /**
     * Obtiene el horario de tutorias de un profesor mediante un web service
     * privado
     * 
     * @param idioma
     *            Idioma de los datos que se quieren recuperar
     * @param dnipagina
     *            DNI del profesor que se quiere consultar
     * @return Una lista de todos los horarios correspondientes a sus tutorias
     * @throws ProxyException
     */
    public List<HorarioTutoriaDomain> getHorarioTutorias(WSParamLanguage idioma, String dnipagina) throws ProxyException {
        // The same name is used for the opening tag, the closing tag and the SOAPAction suffix, so
        // renaming it here keeps all three in step.
        String methodName = "wshoratuto";
        // Only the professor's DNI passes through escaparXml; the language code and the fixed
        // credentials go in unescaped, so they must never contain XML special characters.
        String cuerpo = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + " <soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"\n"
            + "   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" + "   xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n" + "  <soap:Body>\n"
            + "   <" + methodName + " xmlns=\"" + getNamespaceWsPrivados() + "\">\n" + "     <plengua>" + idioma.getSimpleCodeCV() + "</plengua>\n"
            + "     <pcodusuario>" + getCodUsuario() + "</pcodusuario>\n" + "     <pclave>" + getClave() + "</pclave>\n" + "     <pdniprof>" + escaparXml(dnipagina) + "</pdniprof>\n"
            + "   </" + methodName + ">\n" + "  </soap:Body>\n" + " </soap:Envelope>\n";
        String soapAction = getNamespaceWsPrivados() + "/" + methodName;

        String xml = super.sendSoap(getUrlWsPrivados(), soapAction, cuerpo);
        return new HorarioTutoriaParser().parseData(xml);
    }

    /**
     * Escapa los caracteres especiales de XML de un texto para insertarlo en
     * el mensaje SOAP
     * 
     * @param texto
     *            Texto a escapar; si es null se devuelve null
     * @return texto escapado
     */
    private static String escaparXml(String texto) {
        // A null DNI is returned as null, and the string concatenation then sends the literal text
        // "null" inside pdniprof.
        if (texto == null)
            return null;
        // The ampersand must be replaced first; otherwise the "&" inside the entities added later
        // would be escaped again, turning "<" into "&amp;lt;".
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
