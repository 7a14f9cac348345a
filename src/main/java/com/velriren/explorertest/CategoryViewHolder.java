/*
 * Holds the three text views of one category row so a reused row does not look them up again.
 */
package com.velriren.explorertest;

import android.widget.TextView;

class CategoryViewHolder {
    TextView categoryView;
    TextView timesView;
    TextView resultView;

    CategoryViewHolder(ProductAdapter adapter) {
    }
}
