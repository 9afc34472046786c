/*
 * Common contract for presenters, exposing a single start entry point.
 */
package place.where.tesla.base;

public interface BasePresenter {

    void start();
}
