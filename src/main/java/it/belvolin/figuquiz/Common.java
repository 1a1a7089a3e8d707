/*
 * Declares an empty public class that holds no fields, methods or behaviour.
 */
package it.belvolin.figuquiz;

public class Common {
}
