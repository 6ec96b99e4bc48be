/*
 * Reads length-delimited protobuf Geom messages from a stream and forwards them to a GeomSink,
 * wrapped in begin(key) and end(success). Node messages become GeomNode objects in radians,
 * numbered in arrival order. Segment messages carry node indices that refer to that numbering.
 * Reading stops when parseDelimitedFrom returns null at end of stream.
 */
package com.draradex.locationengine.storage.file;

import com.draradex.locationengine.model.GeomNode;
import com.draradex.locationengine.model.GeomSegment;
import com.draradex.protobuf.DraradexProtobuf;

import java.io.InputStream;

/**
 * Convert an InputStream containing protobuf data into
 * data for a GeomSink.
 */
public final class GeomStreamReader implements GeomSource
{
    
    InputStream input;
    
    /**
     * Create a reader using the specified stream as its source.
     * @param source source stream
     */
    public GeomStreamReader(InputStream source)
    {
        
        this.input = source;
        
    }
        
    @Override
    public final void loadGeometry(String key, GeomSink results)
    {

        InputStream is = input;

        // A null stream makes the call a no-op, so the sink gets neither begin nor end.
        if (is != null)
        {

            try
            {

                results.begin(key);

                DraradexProtobuf.Geom geom = DraradexProtobuf.Geom.parseDelimitedFrom(is);

                // Only NODE messages advance this, so the third node gets index 2 however many
                // segments come between.
                int index = 0;

                while (geom != null)
                {
                    
                    switch (geom.getType())
                    {
                    
                        // coordinates are fixed-point degrees scaled by 1e8
                        case NODE:
                        {

                            // Example: a stored latitude of 4512345678 becomes 45.12345678
                            // degrees, about 0.7876 radians.
                            results.addNode(new GeomNode(geom.getNodeId(), Math.toRadians(geom.getNodeLat() / 1E08), Math.toRadians(geom.getNodeLon() / 1E08)), index);

                            index++;

                        }
                        break;

                        // speed is stored in tenths
                        case SEGMENT:
                        {

                            GeomSegment data = new GeomSegment();
                            // Example: a stored value of 523 becomes 52.3.
                            data.speed = geom.getSegmentSpeed() / 10.0;

                            results.addSegment(data, geom.getSegmentStartNodeIndex(), geom.getSegmentEndNodeIndex());
                            
                        }
                        break;

                        default:
                        break;

                    }

                    geom = DraradexProtobuf.Geom.parseDelimitedFrom(is);

                }

                results.end(true);

            }
            catch (Exception ex)
            {

                // Failures from begin or the sink also close it with false; a GeomParseException
                // then ends quietly, while other exceptions are rethrown as StorageException.
                results.end(false);

                if (!(ex instanceof GeomParseException))
                {

                    throw new StorageException(ex);

                }

            }

        }

    }
    
}
