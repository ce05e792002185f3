/*
 * Maps each supported language to the codes that web service parameters use: a two-letter code and
 * two one-letter codes.
 */
package es.ua.iua.android.model.proxy.params;

public enum WSParamLanguage {
    /**
     * INGLES keeps its own simple code "E", but its CV code falls back to "C", the same letter as
     * CASTELLANO.
     */
    CASTELLANO("es", "C", "C"), VALENCIANO("ca", "V", "V"), INGLES("en", "E", "C");

    String codLanguage;
    String simpleCode;
    String simpleCodeCV;

    WSParamLanguage(String codLanguage, String simpleCode, String simpleCodeCV) {
        this.codLanguage = codLanguage;
        this.simpleCode = simpleCode;
        this.simpleCodeCV = simpleCodeCV;
    }

    public String getCode() {
        return codLanguage;
    }

    public String getSimpleCode() {
        return simpleCode;
    }

    public String getSimpleCodeCV() {
        return simpleCodeCV;
    }

}
