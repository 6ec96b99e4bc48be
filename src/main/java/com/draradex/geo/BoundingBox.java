/*
 * Keeps a latitude/longitude rectangle as four nullable edges that grow as points are added. An
 * empty box has all four edges null, and the first point collapses every edge onto itself. Its
 * center comes from TileMath's pixel projection, not from averaging degrees.
 */
package com.draradex.geo;

public class BoundingBox {
    
    public Double left;
    public Double bottom;
    public Double right;
    public Double top;
    
    public BoundingBox() {
        
        
    }
    
    public BoundingBox(BoundingBox copy) {
        
        this.left = copy.left;
        this.bottom = copy.bottom;
        this.right = copy.right;
        this.top = copy.top;
    }
    
    /**
     * The midpoint is taken in pixel space at the given zoom and projected back. On this Mercator
     * grid the center latitude can therefore differ from the mean of top and bottom, and the
     * integer halving rounds toward the top-left pixel.
     */
    public final LatLng getCenter(int zoom) {

        PixelPoint topLeft = TileMath.latLngToPixel(top.doubleValue(), left.doubleValue(), zoom);

        PixelPoint bottomRight = TileMath.latLngToPixel(bottom.doubleValue(), right.doubleValue(), zoom);

        PixelPoint center = new PixelPoint((bottomRight.x - topLeft.x)/2 + topLeft.x, (bottomRight.y - topLeft.y)/2 + topLeft.y);
        
        return TileMath.pixelToLatLng(center.x, center.y, zoom);
    }
	
    public final void includeBox(BoundingBox box) {
    	        
        // Only two opposite corners are needed to cover the whole of the other box.
        includePoint(box.top, box.left);
        includePoint(box.bottom, box.right);
    }

    public final void includePoint(Double lat, Double lng) {
    	
    	// A box counts as empty only when all four edges are null; the first point sets top equal
    	// to bottom and left equal to right.
    	if ((left == null) && (bottom == null) && (right == null) && (top == null)) {
    		
    		bottom = top = lat;
    		
    		left = right = lng;
    	}
    	
    	else {
    		
        if (lat < bottom) {
          bottom = lat;
        } else if (lat > top) {
          top = lat;
        }
        if (lng < left) {
          left = lng;
        } else if (lng > right) {
          right = lng;
        }
    	}
    }
	
	@Override
    public boolean equals(Object object) {
    	
    	if (object instanceof BoundingBox) {
    		
    		BoundingBox that = (BoundingBox)object;
    		
    		return (top.equals(that.top) && left.equals(that.left) && bottom.equals(that.bottom) && right.equals(that.right));
    	}
    	
        return false;
    }
    
    @Override
    public String toString() {
        return "BoundingBox [top=" + top + ", left=" + left + ", bottom=" + bottom + ", right=" + right + "]";
    }
}
