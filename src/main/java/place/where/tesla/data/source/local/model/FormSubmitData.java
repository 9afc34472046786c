package place.where.tesla.data.source.local.model;

import android.view.View;

/**
 * One answered field of a form: the field's id, name and order from the form's JSON, its label id,
 * and the views the answer is read from when the form is submitted.
 */
public class FormSubmitData {
    private int id;
    private String name;
    private int order;
    private int labelId;
    private View view;
    private View childView;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getLabelId() {
        return labelId;
    }

    public void setLabelId(int labelId) {
        this.labelId = labelId;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public View getChildView() {
        return childView;
    }

    public void setChildView(View childView) {
        this.childView = childView;
    }
}
