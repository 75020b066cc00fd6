/*
 * Lists the three IDP authentication schemes: none, OAuth and PKCE.
 */
package dk.elvotec.cphairport.service.idp;

public enum IDPAuthScheme {
    NONE,
    OAUTH,
    PKCE
}
