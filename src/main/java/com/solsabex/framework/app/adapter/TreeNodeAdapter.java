/*
 * RecyclerView adapter base whose rows are TreeNode entries: the count is the node list's size and
 * each row's view type is its node's type, with binding left to subclasses.
 */
package com.solsabex.framework.app.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class TreeNodeAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    private List<TreeNode> nodes = new ArrayList<TreeNode>();

    @Override
    public int getItemCount() {
        if(nodes != null){
            return nodes.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if(nodes == null || position >= nodes.size()){
            // Positions outside the list fall back to RecyclerView's default type.
            return super.getItemViewType(position);
        }else {
            TreeNode node = nodes.get(position);
            return node.getType();
        }
    }

    interface TreeNodeWatcher {

    }

    public static class TreeNode {

        private int type;

        public int getType() {
            return type;
        }
    }


}
