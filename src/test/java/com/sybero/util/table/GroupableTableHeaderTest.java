package com.sybero.util.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.sybero.util.decom.TelemetryMapTable;
import com.sybero.util.decom.TelemetryMapTableModel;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.Test;

class GroupableTableHeaderTest
{
    @Test
    void mapTableHeaderPaintsGroupCaptionsAboveTheirColumns()
    {
        TelemetryMapTable table = new TelemetryMapTable();
        JTableHeader header = table.getTableHeader();
        header.setSize(header.getPreferredSize());

        BufferedImage image = new BufferedImage(header.getWidth(), header.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        header.paint(g);
        g.dispose();

        // between two columns of the "E.U. Conversion" group the caption runs on unbroken, while
        // each column below it keeps its own border
        Rectangle mult = header.getHeaderRect(table.convertColumnIndexToView(TelemetryMapTableModel.COLUMN_EU_MULT));
        Rectangle type = header.getHeaderRect(table.convertColumnIndexToView(TelemetryMapTableModel.COLUMN_EU_TYPE));
        assertEquals(mult.x, type.x + type.width);
        int background = image.getRGB(type.x + type.width / 2, 3);
        assertEquals(background, image.getRGB(mult.x, 3));
        assertNotEquals(background, image.getRGB(mult.x, header.getHeight() - 3));

        // a column outside any group takes the full height
        Rectangle name = header.getHeaderRect(table.convertColumnIndexToView(TelemetryMapTableModel.COLUMN_NAME));
        assertNotEquals(background, image.getRGB(name.x + name.width, 3));
    }
}
