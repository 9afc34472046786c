/*
 * Lets a view receive the presenter of type T that drives it.
 */
package place.where.tesla.base;

public interface BaseView<T> {

    void setPresenter(T presenter);
}
