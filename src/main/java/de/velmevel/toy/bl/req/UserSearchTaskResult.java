/*
 * Class with no fields or methods; its instances carry no data.
 */
package de.velmevel.toy.bl.req;

public class UserSearchTaskResult {
}
