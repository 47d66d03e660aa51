/*
 * A checked exception type with no fields or extra constructors.
 */
package kz.fenvovan.otautv.Networking.Api;

public class ApiException extends Exception {
}
