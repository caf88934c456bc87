package lorlara.tresos.lib2.util.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class ImageUtils
{
  /**
   * This method generates an image, which as wide as is necessary to contain
   * the superior image <code>im1</code> and as inferior image <code>im2</code> 
   * being put at the position <code>(x,y)</code>. Transparency is taken into
   * account.
   * 
   * @param im1 the superior image which will be completely kept (but for
   *   transparent pixel)
   * @param im2 the inferior image which will be put at position <code>(x,y)</code>
   *   in the returned image
   * @param x if positive, the inferior image starts at this x-position in the
   *   returned image, if negative, the superior image starts at this 
   *   x-position in the returned image
   * @param y if positive, the inferior image starts at this y-position in the
   *   returned image, if negative, the superior image starts at this 
   *   y-position in the returned image
   * @return an image which which as wide as is necessary to contain
   *   the superior image <code>im1</code> and as inferior image <code>im2</code> 
   *   being put at the position <code>(x,y)</code>, <code>null</code> if
   *   one of the images is invalid (or disposed)
   */
  public static Image combineImages(Image im1, Image im2, int x, int y)
  {
    if (im1 == null || im1.isDisposed() || 
        im2 == null || im2.isDisposed())
    {
      return null;
    }
    ImageData id1 = im1.getImageData(); 
    ImageData id2 = im2.getImageData();
    
    int w1 = id1.width;
    int w2 = id2.width;
    int h1 = id1.height;
    int h2 = id2.height;
    
    // For example, w1=16 and w2=8 with x=12 give max(16,20)=20. With x=-4, im1 is shifted right by
    // 4, which also gives max(8,20)=20.
    int newWidth = x >= 0 ? Math.max(w1    , x + w2) : Math.max(w2    , w1 - x);
    int newHeight = y >= 0 ? Math.max(h1 , y + h2) : Math.max(h2 , h1 - y);

    PaletteData newPalette = new PaletteData (0xFF0000, 0x00FF00, 0x0000FF);
    ImageData newImageData = new ImageData(newWidth, newHeight, 24, newPalette);
    // Alpha 0 is transparent: areas neither image covers stay transparent, copied pixels are opaque.
    newImageData.alphaData = new byte[newWidth * newHeight];

    // im2 is always inserted second, so its non-transparent pixels cover im1 wherever the two
    // overlap.
    if (x >= 0)
    {
      if (y >= 0)
      {
        insertImage(newImageData, id1, 0, 0);
        insertImage(newImageData, id2, x, y);
      }
      else
      {
        insertImage(newImageData, id1, 0, -y);
        insertImage(newImageData, id2, x, 0);
      }
    }
    else
    {
      if (y >= 0)
      {
        insertImage(newImageData, id1, -x, 0);
        insertImage(newImageData, id2, 0, y);
      }
      else
      {
        insertImage(newImageData, id1, -x, -y);
        insertImage(newImageData, id2, 0, 0);
      }
    }
    return new Image(getDisplay(), newImageData);
  }

  private static Display getDisplay()
  {
    return PlatformUI.getWorkbench().getDisplay();
  }

  /**
   * This method puts image <code>im2</code> into <code>im1</code> at the position
   * <code>(xc,yc)</code> in <code>im1</code>. Transparent colors are taken into
   * account to not override already existing parts in <code>im1</code>.
   * 
   * @param im1 Base image, which is taken as basement and taken completely by the
   *   returned new image.
   * @param im2 Image of which all non-transparent pixel are put into the base
   *   image.
   * @param xc x-position in the base image where image 2 is put
   * @param yc y-position in the base image where image 2 is put
   */
  private static void insertImage(ImageData im1, ImageData im2, int xc, int yc)
  {
    PaletteData pData2 = im2.palette;

    // Pixel transparency compares the pixel itself. Every other kind goes through the transparency
    // mask: the mask bits, the pixels with alpha, or all pixels of an opaque image (GTK gives only
    // the last two kinds, so images without mask transparency must not be left out).
    if (pData2.isDirect)
    {
      if (im2.getTransparencyType() == SWT.TRANSPARENCY_PIXEL)
      {
        insertImageDirectPalettePixelTransparency(im1, im2, xc, yc);
      }
      else
      {
        insertImageDirectPaletteMaskTransparency(im1, im2, xc, yc);
      }
    }
    else // IndexedPalette
    {
      if (im2.getTransparencyType() == SWT.TRANSPARENCY_PIXEL)
      {
        insertImageIndexedPalettePixelTransparency(im1, im2, xc, yc);
      }
      else
      {
        insertImageIndexedPaletteMaskTransparency(im1, im2, xc, yc);
      }
    }
  }

  /**
   * This method puts image <code>im2</code> into <code>im1</code> at the position
   * <code>(xc,yc)</code> in <code>im1</code>. Transparent colors - in this case transparent pixel
   * are taken into account to not override already existing parts in <code>im1</code>.
   * 
   * This method does perform left/right major pixel translations for images with smaller palette data sizes,
   * according to the mask bits. (Direct palette images with bit depths of < 24)
   * 
   * @param im1 Base image, which is taken as basement and taken completely by the
   *   returned new image.
   * @param im2 Image of which all non-transparent pixel are put into the base
   *   image.
   * @param xc x-position in the base image where image 2 is put
   * @param yc y-position in the base image where image 2 is put
   */
  private static void insertImageDirectPalettePixelTransparency(ImageData im1,
                                                                ImageData im2, int xc,
                                                                int yc)
  {
    PaletteData pData2 = im2.palette;
    
    int redMask = pData2.redMask;
    // Negative SWT shifts mean a right shift. Positive ones become 0 here, and the factor below
    // scales the channel up instead.
    int redShift = Math.max(0, -pData2.redShift);
    int greenMask = pData2.greenMask;
    int greenShift = Math.max(0, -pData2.greenShift);
    int blueMask = pData2.blueMask;
    int blueShift = Math.max(0, -pData2.blueShift);
    
    // For example, a 5-bit channel in the low bits gets factor 8, so 31 becomes 248. An 8-bit
    // mask gives factor 1, so pixel 0x336699 with red mask 0xFF0000 keeps red 0x33.
    int redFactor = 1 << Math.max(0, pData2.redShift);
    int greenFactor = 1 << Math.max(0, pData2.greenShift);
    int blueFactor = 1 << Math.max(0, pData2.blueShift);

    int transparent = im2.transparentPixel;
    int r, g, b;
    
    int x2 = 0;
    for (int x1 = xc; x1 < xc + im2.width; x1++, x2++)
    {
      int y2 = 0;
      for (int y1 = yc; y1 < yc + im2.height; y1++, y2++)
      {
        int pixel = im2.getPixel(x2, y2);
        r = (pixel & redMask) >> redShift;
        g = (pixel & greenMask) >> greenShift;
        b = (pixel & blueMask) >> blueShift;
        r *= redFactor;
        g *= greenFactor;
        b *= blueFactor;
        pixel = (r << 16) + (g << 8) + b;
        
        if (im2.getPixel(x2, y2) != transparent)
        {
          im1.setPixel(x1, y1, pixel);
          im1.setAlpha(x1, y1, 255);
        }
      }
    }
  }

  /**
   * This method puts image <code>im2</code> into <code>im1</code> at the position
   * <code>(xc,yc)</code> in <code>im1</code>. Transparent colors - in this case whole pixel
   * are taken into account to not override already existing parts in <code>im1</code>.<br><br>
   * 
   * This method does perform left/right major pixel translations for images with smaller palette data sizes,
   * according to the mask bits. (Direct palette images with bit depths of < 24)
   * 
   * 
   * @param im1 Base image, which is taken as basement and taken completely by the
   *   returned new image.
   * @param im2 Image of which all non-transparent pixel are put into the base
   *   image.
   * @param xc x-position in the base image where image 2 is put
   * @param yc y-position in the base image where image 2 is put
   */
  private static void insertImageDirectPaletteMaskTransparency(ImageData im1,
                                                               ImageData im2, int xc,
                                                               int yc)
  {
    ImageData mask = im2.getTransparencyMask();
    PaletteData pData2 = im2.palette;
    
    int redMask = pData2.redMask;
    int redShift = Math.max(0, -pData2.redShift);
    int greenMask = pData2.greenMask;
    int greenShift = Math.max(0, -pData2.greenShift);
    int blueMask = pData2.blueMask;
    int blueShift = Math.max(0, -pData2.blueShift);
    
    int redFactor = 1 << Math.max(0, pData2.redShift);
    int greenFactor = 1 << Math.max(0, pData2.greenShift);
    int blueFactor = 1 << Math.max(0, pData2.blueShift);

    int r, g, b;
    
    int x2 = 0;
    for (int x1 = xc; x1 < xc + im2.width; x1++, x2++)
    {
      int y2 = 0;
      for (int y1 = yc; y1 < yc + im2.height; y1++, y2++)
      {
        int transparency = mask.getPixel(x2, y2);
        // A mask value of 0 means transparent, and any other value means the pixel is copied.
        if (transparency != 0)
        {
          int pixel = im2.getPixel(x2, y2);
          r = (pixel & redMask) >> redShift;
          g = (pixel & greenMask) >> greenShift;
          b = (pixel & blueMask) >> blueShift;
          r *= redFactor;
          g *= greenFactor;
          b *= blueFactor;
          pixel = (r << 16) + (g << 8) + b;
          im1.setPixel(x1, y1, pixel);
          im1.setAlpha(x1, y1, 255);
        }
      }
    }
  }

  /**
   * This method puts image <code>im2</code> into <code>im1</code> at the position
   * <code>(xc,yc)</code> in <code>im1</code>. Transparent colors - in this case transparent pixel
   * are taken into account to not override already existing parts in <code>im1</code>.
   * 
   * This method does perform palette data look-ups for RGB translations from palette indexes.
   * 
   * @param im1 Base image, which is taken as basement and taken completely by the
   *   returned new image.
   * @param im2 Image of which all non-transparent pixel are put into the base
   *   image.
   * @param xc x-position in the base image where image 2 is put
   * @param yc y-position in the base image where image 2 is put
   */
  private static void insertImageIndexedPalettePixelTransparency(ImageData im1,
                                                                 ImageData im2,
                                                                 int xc, int yc)
  {
    PaletteData pData2 = im2.palette;
    
    int transparent = im2.transparentPixel;
    
    int x2 = 0;
    for (int x1 = xc; x1 < xc + im2.width; x1++, x2++)
    {
      int y2 = 0;
      for (int y1 = yc; y1 < yc + im2.height; y1++, y2++)
      {
        int pixelIndex = im2.getPixel(x2, y2); // Palette data index
        
        RGB rgb = pData2.getRGB(pixelIndex);   // Palette data RGB
        
        // The index is compared, not the colour, so other indices with the same RGB are still
        // copied.
        if (pixelIndex != transparent)
        {
          im1.setPixel(x1, y1, ((rgb.red << 16) + (rgb.green << 8) + rgb.blue));
          im1.setAlpha(x1, y1, 255);
        }
      }
    }
  }

  /**
   * This method puts image <code>im2</code> into <code>im1</code> at the position
   * <code>(xc,yc)</code> in <code>im1</code>. Transparent colors - in this case whole pixel
   * are taken into account to not override already existing parts in <code>im1</code>.
   * 
   * This method does perform palette data look-ups for RGB translations from palette indexes.
   * 
   * @param im1 Base image, which is taken as basement and taken completely by the
   *   returned new image.
   * @param im2 Image of which all non-transparent pixel are put into the base
   *   image.
   * @param xc x-position in the base image where image 2 is put
   * @param yc y-position in the base image where image 2 is put
   */
  private static void insertImageIndexedPaletteMaskTransparency(ImageData im1,
                                                                ImageData im2,
                                                                int xc, int yc)
  {
    PaletteData pData2 = im2.palette;
    ImageData mask = im2.getTransparencyMask();
    
    int x2 = 0;
    for (int x1 = xc; x1 < xc + im2.width; x1++, x2++)
    {
      int y2 = 0;
      for (int y1 = yc; y1 < yc + im2.height; y1++, y2++)
      {
        int transparency = mask.getPixel(x2, y2);
        if (transparency != 0)
        {
          int pixelIndex = im2.getPixel(x2, y2); // Palette data index
          
          RGB rgb = pData2.getRGB(pixelIndex);   // Palette data RGB
          
          im1.setPixel(x1, y1, ((rgb.red << 16) + (rgb.green << 8) + rgb.blue));
          im1.setAlpha(x1, y1, 255);
        }
      }
    }
  }
  
  public static enum ImportInfo
  {
    IMPORT, PRE, REC, REF, DEF, CALC;
    
    public static ImportInfo get(String importInfo)
    {
      if (importInfo != null)
      {
        // importInfo must not be empty, since charAt(0) throws on an empty string.
        if(importInfo.charAt(0) != '@')
        {
          // Any text not starting with '@' is IMPORT. After the '@' the name must match exactly,
          // so "@CALC" gives CALC and "@calc" gives null.
          return IMPORT;
        }
        importInfo = importInfo.substring(1);
        try
        {
          return ImportInfo.valueOf(importInfo);
        }
        catch (IllegalArgumentException e)
        {
          return null;
        }        
      }
      return null;
    }
  }
  
  public static String getImportInfoOverlayIcon(ImportInfo importInfo,
      boolean auto)
  {
    if (auto)
    {
      // In auto mode only CALC is told apart, and null or any other value gives the NOCALC icon.
      if (importInfo == ImportInfo.CALC) return "ImporterInfo_AUTO_CALC.gif";
      else return "ImporterInfo_AUTO_NOCALC.gif";
    }
    else
    {
      // For example, PRE gives "ImporterInfo_PRE.gif".
      if (importInfo != null)
        return "ImporterInfo_" + importInfo.name() + ".gif";
      else return null;
    }  
  }
  
}
