/*
 * Converts between latitude/longitude and a Web Mercator grid of 256-pixel tiles whose map width
 * is 256 shifted left by zoom. It also gives tile indexes, tile ranges and quadkeys. Bounding
 * boxes come from BoundingBox.includePoint, which tileBounds, tileRange and boundingBoxAround use,
 * and it measures great-circle distance with the haversine formula.
 */
package com.draradex.geo;

public final class TileMath {
	
    /**
     * The second argument is the lower bound and the third the upper.
     */
    private static double clamp(double x, double min, double max) {
    	
        return Math.min(Math.max(x, min), max);
    }

    public static double haversineDistance(double lat1, double lon1, double lat2, double lon2) {
    	
		// Out-of-range coordinates return -1 instead of a distance.
		if ((Math.abs(lat1) > 90) || (Math.abs(lon1) > 180) || (Math.abs(lat2) > 90) || (Math.abs(lon2) > 180)) {
			
			return -1;
		}
    	
    	// Each term is the sine of half the angular difference, converted from degrees to radians.
    	double dlat = Math.sin(0.5 * Math.PI * (lat1 - lat2) / 180.0);
    	double dlon = Math.sin(0.5 * Math.PI * (lon1 - lon2) / 180.0);
    	
    	double y = dlat * dlat + dlon * dlon * Math.cos(Math.PI * lat1 / 180.0) * Math.cos(Math.PI * lat2 / 180.0);
    	
    	// Central angle times the constant, so the result has that constant's units.
    	return 2.0 * 6372797.560856 * Math.asin(Math.sqrt(y));
    }
    
    public static BoundingBox boundingBoxAround(double lat, double lng, double meters) {
    	
        // Angular half-height in degrees; for example, meters of 6371008 times pi over 180 gives
        // dLat of exactly 1.
        double dLat = meters / 6371008 * (180.0 / Math.PI);
        
        // At the poles the cosine is zero, so the longitude span is forced to 0 instead of
        // dividing by zero.
        double dLng = (lat == 90) || (lat == -90) ? 0 : meters * (180.0 / Math.PI) / (Math.cos(Math.PI * lat / 180.0) * 6371008);

        BoundingBox box = new BoundingBox();
        
        box.includePoint(lat - dLat, lng - dLng);
        box.includePoint(lat + dLat, lng + dLng);
        
        return box;
    }
	
    public static BoundingBox tileBounds(int x, int y, int zoom) {

    	BoundingBox box = new BoundingBox();
    	
    	PixelPoint topLeftPixel = new PixelPoint();
    	
    	// Pixel coordinates assume 256-pixel tiles. For example, tile (1,0) at zoom 1 starts at
    	// pixel x 256.
    	topLeftPixel.x = x * 256;
    	topLeftPixel.y = y * 256;

    	LatLng topLeft = pixelToLatLng(topLeftPixel.x, topLeftPixel.y, zoom);
    	// The last pixel of the tile, not the first pixel of the next one, so adjacent tiles do
    	// not share an edge.
    	LatLng bottomRight = pixelToLatLng(topLeftPixel.x + 256 - 1, topLeftPixel.y + 256 - 1, zoom);

        box.includePoint(topLeft.latitude, topLeft.longitude);
        box.includePoint(bottomRight.latitude, bottomRight.longitude);
        
        return box;
    }

    // Lat Lng to pixel
    
    public static PixelPoint latLngToPixel(double lat, double lng, int zoom) {
    	
        // Latitude is clamped only to ±90; at the poles the log term is infinite, but the pixel
        // clamp below pins y to the map's top or bottom row.
        lat = clamp(lat, -90, 90);
        lng = clamp(lng, -180, 180);

        double x = (lng + 180.0) / 360.0;

        double sinLatitude = Math.sin((lat * Math.PI) / 180.0);
        double y = 0.5 - (Math.log((1.0 + sinLatitude) / (1.0 - sinLatitude)) / (Math.PI * 4.0));

        // Map width in pixels; for example zoom 1 gives 512, and lat 0, lng 0 maps to x =
        // 0.5*512+0.5 = 256.5, truncated to 256.
        long mapSize = (long)256 << zoom;

        PixelPoint pixelPoint = new PixelPoint();
        
        // Adding 0.5 before truncating rounds to the nearest pixel, and the clamp keeps the result
        // inside the map.
        pixelPoint.x = (int) clamp(x * mapSize + 0.5, 0, mapSize - 1);
        pixelPoint.y = (int) clamp(y * mapSize + 0.5, 0, mapSize - 1);
        
        return pixelPoint;
    }
    
    // Lat Lng to tile
    
    public static TileIndex latLngToTile(double lat, double lng, int zoom, TileIndex reuse) {

        PixelPoint pixelPoint = latLngToPixel(lat, lng, zoom);
        
        int px = pixelPoint.x;
        int py = pixelPoint.y;
        
        if (reuse == null) {
        	
        	// A caller-supplied index is overwritten and returned, which avoids an allocation per
        	// call.
        	reuse = new TileIndex();
        }
        
        reuse.x = px / 256;
        reuse.y = py / 256;
        reuse.zoom = zoom;
        
        return reuse;
    }

    public static int[] tileRange(BoundingBox box, int zoom) {

        // Map width in tiles, used to clamp the range edges.
        int mapSize = (int)Math.pow(2.0, zoom);

        TileIndex topLeft = latLngToTile(box.top.doubleValue(), box.left.doubleValue(), zoom, null);
        TileIndex bottomRight = latLngToTile(box.bottom.doubleValue(), box.right.doubleValue(), zoom, null);

        int x1 = topLeft.x;
        int x2 = bottomRight.x;
        int y1 = topLeft.y;
        int y2 = bottomRight.y;

        // Returns {minX, minY, maxX, maxY, zoom}, taking the top-left corner from top/left and the
        // bottom-right from bottom/right.
        return new int[] {Math.max(x1, 0), Math.max(y1, 0), Math.min(x2, mapSize - 1), Math.min(y2, mapSize - 1), zoom};
    }
    
    public static String toQuadKey(int tileX, int tileY, int zoom) {
        
        StringBuilder quadKey = new StringBuilder();
        
        // One digit per zoom level, most significant bit first, from '0'. The x bit adds 1 and the
        // y bit adds 2, for example x=1, y=0 at zoom 1 gives "1".
        for (int i = zoom; i > 0; i--) {
            
            char digit = '0';
            
            int mask = 1 << (i - 1);
            
            if ((tileX & mask) != 0) {
                
                digit++;
            }
            
            if ((tileY & mask) != 0) {
                
                digit++;
                digit++;
            }
            
            quadKey.append(digit);
        }
        
        return quadKey.toString();
    }

    // Pixel to Lat Lng
    
	public static LatLng pixelToLatLng(int x, int y, int zoom) {
		
        double mapSize = (long)256 << zoom;

        // Pixels are normalized to -0.5..0.5 around the map center.
        double xd = clamp(x, 0, mapSize - 1) / mapSize - 0.5;
        double yd = 0.5 - clamp(y, 0, mapSize - 1) / mapSize;

        LatLng latLng = new LatLng();
        
        // Inverse Mercator; for example x=256, y=256 at zoom 1 gives xd = yd = 0, atan(1) is pi/4,
        // so latitude is 90 - 90 = 0 and longitude is 0.
        latLng.latitude = 90 - (360.0 * Math.atan(Math.exp(-yd * 2.0 * Math.PI))) / Math.PI;
        latLng.longitude = 360.0 * xd;
        
        return latLng;
	}
}
