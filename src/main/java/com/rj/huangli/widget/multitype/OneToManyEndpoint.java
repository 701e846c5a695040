package com.rj.huangli.widget.multitype;

/**
 * Last step of {@code register(Item.class).to(a, b).withClassLinker(linker)}: registers the
 * binders with the linker that picks one per item.
 */
public class OneToManyEndpoint<T> {

    private final MultiTypeAdapter adapter;
    private final Class<? extends T> clazz;
    private final ItemBinder<T, ?, ?>[] binders;

    OneToManyEndpoint(MultiTypeAdapter adapter, Class<? extends T> clazz, ItemBinder<T, ?, ?>[] binders) {
        this.adapter = adapter;
        this.clazz = clazz;
        this.binders = binders;
    }

    public void withClassLinker(ClassLinker<T> linker) {
        // Registered in order, back to back under one class, as the adapter's linker search needs.
        // All the binders share the linker.
        for (ItemBinder<T, ?, ?> binder : binders) {
            adapter.register(clazz, binder, linker);
        }
    }
}
